# Stand-in for the app's REST API server, for local runs (the real server is not available).
# Serves every endpoint of BaseApiService under /api/ on loopback, working on an in-memory copy of seed.json.
# Start: python3 stubs/api_server.py [port]   (or PORT=8080; default 8080) -> base URL http://127.0.0.1:8080/api/
import datetime
import json
import os
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

SEED_PATH = os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json")
with open(SEED_PATH, encoding="utf-8") as f:
    DB = json.load(f)  # the in-memory working copy; seed.json itself is never written
LOCK = threading.Lock()
OTPS = {}    # mobile -> OTP issued by loginvalidation, consumed by login
TOKENS = {}  # access_token -> customer_id


class ApiError(Exception):
    def __init__(self, code, message, status="error"):
        super().__init__(message)
        self.code, self.message, self.status = code, message, status


def find(table, key, value):
    return next((r for r in DB[table] if str(r[key]) == str(value)), None)


def name_of(table, rid):
    row = find(table, "id", rid) if rid not in (None, "") else None
    return row["name"] if row else None


def need(p, key):
    value = str(p.get(key, "")).strip()
    if not value or value == "null":
        raise ApiError(400, f"{key} is required")
    return value


def int_id(p, key):
    value = need(p, key)
    if not value.isdigit():
        raise ApiError(422, f"{key} must be a number")
    return int(value)


def check_user(p, user):
    """The customer_id the app sends must be the logged-in user's own id."""
    if str(p.get("customer_id", "")).strip() not in ("", str(user["customer_id"])):
        raise ApiError(403, "customer_id does not match the logged-in user")


def full_name(c):
    return " ".join(x for x in (c.get("first_name"), c.get("middle_name"), c.get("last_name")) if x)


def customer_json(c):
    """One customer in KYCModel.Customer's keys."""
    kyc = {k: c.get(k, "") for k in ("aadhar_no", "aadhar_image", "pan_no", "pan_image", "voter_id_no", "voter_id_image",
                                     "gst_no", "gst_image", "other_id_name", "other_id_image")}
    parent = find("customers", "customer_id", c["added_by"]) if c.get("added_by") else None
    return {"customer_id": c["customer_id"], "customer_type": c["customer_type"],
            "customer_type_name": DB["customer_types"].get(str(c["customer_type"]), ""), "mobile": c["mobile"],
            "associated_customer_id": parent["customer_id"] if parent else None,
            "associated_customer_name": full_name(parent) if parent else None,
            "first_name": c.get("first_name", ""), "middle_name": c.get("middle_name", ""),
            "last_name": c.get("last_name", ""), "email": c.get("email"), "firm_name": c.get("firm_name", ""),
            "avatar": None, **kyc, "pincode_id": c.get("pincode_id"), "pincode": name_of("pincodes", c.get("pincode_id")),
            "firm_address": c.get("firm_address", ""), "city_id": c.get("city_id"),
            "city_name": name_of("cities", c.get("city_id")), "district_id": c.get("district_id"),
            "district_name": name_of("districts", c.get("district_id")), "state_id": c.get("state_id"),
            "state_name": name_of("states", c.get("state_id")), "firm_type_name": c.get("firm_type_name", ""),
            "status": c.get("status", 1)}


def sale_lines(sale):
    """(lines, sheets, sq_ft, points) of a sale, priced from the seed's products (points = quantity x points per sheet)."""
    lines, sheets, sqft, points = [], 0, 0, 0
    for item in sale["products"]:
        prod = find("products", "product_id", item["product_id"])
        qty = int(item["quantity"])
        sheets, sqft, points = sheets + qty, sqft + qty * prod["sq_ft"], points + qty * prod["points_per_sheet"]
        lines.append({"product_id": prod["product_id"], "category_id": prod["code_id"], "product_name": prod["size"],
                      "category_name": find("product_codes", "id", prod["code_id"])["name"], "quantity": qty,
                      "unit": qty * prod["sq_ft"], "price": prod["sq_ft"], "points": qty * prod["points_per_sheet"]})
    return lines, sheets, sqft, points


def statement_json(sale):
    """One sale in StatementModel.Statement's keys."""
    lines, sheets, sqft, points = sale_lines(sale)
    user, dealer = find("customers", "customer_id", sale["customer_id"]), find("customers", "customer_id", sale["parent_id"])
    year = int(sale["invoice_date"][:4]) - (int(sale["invoice_date"][5:7]) < 4)  # Indian fiscal year starts 1 April
    return {"sale_id": sale["sale_id"], "invoice_no": sale["invoice_no"],
            "unique_key": sale.setdefault("unique_key", secrets.token_hex(8)),
            "parent_id": sale["parent_id"], "points": points, "customer_name": full_name(user),
            "distributor_name": dealer["firm_name"] if dealer else None, "customer_id": sale["customer_id"],
            "subtotal": f"{sqft}.00", "invoice_value": f"{sheets}.00", "invoice_image": None,
            "added_by": sale["customer_id"], "provisional_match": 0 if sale["approval_status"] else 1,
            "payment_status": sale["payment_status"], "payment_status_name": "Paid" if sale["payment_status"] else "Unpaid",
            "approval_status": sale["approval_status"], "project_name": sale["project_name"],
            "invoice_date": sale["invoice_date"], "fiscal_year": f"{year}-{(year + 1) % 100:02d}",
            "invoice_type": "sale", "products": lines}


def user_points(uid):
    sales = [s for s in DB["sales"] if s["customer_id"] == uid]
    approved = sum(sale_lines(s)[3] for s in sales if s["approval_status"] == 1)
    pending = sum(sale_lines(s)[3] for s in sales if s["approval_status"] == 0)
    redeemed = sum(r["points"] for r in DB["redemptions"] if r["customer_id"] == uid)
    return sales, approved, pending, redeemed


def categories(rows, level):
    """Brands (level 2) or product codes (level 3) in CategorySecondModel.Category's keys; product_id is the id sent on."""
    return [{"category_name": r["name"], "category1_id": 1, "product_id": r["id"],
             "category2_id": r["id"] if level == 2 else r["brand_id"]} for r in rows]


# ---------------------------------------------------------------- endpoints: (params, user) -> (code, body)
def check_provider(p):
    if p.get("provider", "customer") != "customer":
        raise ApiError(400, "Unsupported provider")


def loginvalidation(p, _):
    mobile = need(p, "mobile")
    check_provider(p)
    if not find("customers", "mobile", mobile):
        raise ApiError(404, "This mobile number is not registered", "failed")
    otp = f"{secrets.randbelow(10 ** 6):06d}"
    OTPS[mobile] = otp
    print(f"[SMS gateway] OTP for {mobile}: {otp}", flush=True)
    return 200, {"status": "success", "message": f"OTP sent to {mobile}"}


def login(p, _):
    mobile, otp = need(p, "mobile"), need(p, "password")
    check_provider(p)
    c = find("customers", "mobile", mobile)
    if not c:
        raise ApiError(404, "This mobile number is not registered", "failed")
    if OTPS.get(mobile) is None or not secrets.compare_digest(OTPS[mobile], otp):
        raise ApiError(401, "Invalid OTP", "failed")
    del OTPS[mobile]
    token = secrets.token_hex(24)
    TOKENS[token] = c["customer_id"]
    return 200, {"status": "success", "message": "Login successful", "userinfo": {
        "id": c["customer_id"], "name": full_name(c), "mobile": c["mobile"], "firm_name": c.get("firm_name", ""),
        "email": c.get("email") or "", "state_name": name_of("states", c.get("state_id")) or "",
        "district_name": name_of("districts", c.get("district_id")) or "",
        "city_name": name_of("cities", c.get("city_id")) or "",
        "pincode_name": name_of("pincodes", c.get("pincode_id")) or "", "region_id": c.get("region_id") or 0,
        "customer_type": c["customer_type"], "access_token": token}}


def logout(p, user):
    check_user(p, user)
    TOKENS.pop(user["_token"], None)
    return 200, {"status": "success", "message": "Logged out"}


def location_list(table, out_key, parent_key=None):
    """getstate / getdistricts (state_id) / getcitylist (district_id) / getpincodes (city_id): rows under the id sent."""
    def handler(p, _):
        pid = int_id(p, parent_key) if parent_key else None
        rows = [r for r in DB[table] if parent_key is None or r[parent_key] == pid]
        return 200, {"status": "success", out_key: [{"id": r["id"], "name": r["name"]} for r in rows]}
    return handler


def getfirmtype(p, _):
    return 200, {"status": "success", "firmtype": DB["firm_types"]}


def add_new_customer(p, _):
    firm, mobile = need(p, "firm_name"), need(p, "mobile")
    if not (mobile.isdigit() and len(mobile) == 10):
        raise ApiError(422, "Mobile number must be 10 digits")
    if find("customers", "mobile", mobile):
        raise ApiError(409, "This mobile number is already registered", "failed")
    ids = {k: (int(p[k]) if str(p.get(k, "")).isdigit() else None)
           for k in ("state", "district", "city", "pin_code", "region_id", "added_by")}
    chain = [("state", "states", None, None), ("district", "districts", "state_id", "state"),
             ("city", "cities", "district_id", "district"), ("pin_code", "pincodes", "city_id", "city")]
    for key, table, parent_key, parent in chain:  # each chosen level must exist and sit under the level above
        row = find(table, "id", ids[key]) if ids[key] is not None else None
        if ids[key] is not None and (not row or (parent_key and row[parent_key] != ids[parent])):
            raise ApiError(422, f"Unknown {key} {ids[key]}")
    state = find("states", "id", ids["state"]) if ids["state"] else None
    ctype = p.get("customer_type", "2")
    c = {"customer_id": max(x["customer_id"] for x in DB["customers"]) + 1,
         "customer_type": int(ctype) if ctype.isdigit() else 2, "first_name": p.get("first_name", ""), "middle_name": "",
         "last_name": "", "mobile": mobile, "email": None, "firm_name": firm, "firm_address": p.get("firm_address", ""),
         "firm_type_name": "", "state_id": ids["state"], "district_id": ids["district"], "city_id": ids["city"],
         "pincode_id": ids["pin_code"], "region_id": ids["region_id"] or (state["region_id"] if state else None),
         "status": int(p["is_active"]) if str(p.get("is_active", "")).isdigit() else 1, "added_by": ids["added_by"]}
    c.update({k: p.get(k, "") for k in ("aadhar_no", "aadhar_image", "pan_no", "pan_image", "voter_id_no", "voter_id_image",
                                        "gst_no", "gst_image", "other_id_name", "other_id_image")})
    DB["customers"].append(c)
    return 200, {"status": "success", "message": "Customer added successfully", "customer_id": c["customer_id"]}


def getcustomerslist(p, _):
    ctype, region = str(p.get("customer_type", "")).strip(), str(p.get("region_id", "")).strip()
    rows = [c for c in DB["customers"] if (ctype in ("", "null") or str(c["customer_type"]) == ctype)
            and (region in ("", "null") or str(c.get("region_id")) == region)]
    return 200, {"status": "success", "customers": [customer_json(c) for c in rows]}


def productcategory2(p, _):
    return 200, {"status": "success", "categories": categories(DB["brands"], 2)}


def productcategory3(p, _):
    bid = int_id(p, "category2_id")
    return 200, {"status": "success", "categories": categories([c for c in DB["product_codes"] if c["brand_id"] == bid], 3)}


def products(p, _):
    code = find("product_codes", "id", int_id(p, "category_id"))
    if not code:
        raise ApiError(404, "Unknown product code")
    # seed order is 8x4, 10x4, 12x4 ft: the app maps the three rows to 32/40/48 sq. ft. by position
    rows = [x for x in DB["products"] if x["code_id"] == code["id"]]
    return 200, {"status": "success", "products": [{
        "product_id": x["product_id"], "product_name": x["size"], "category_id": code["id"], "category_name": code["name"],
        "product_detail": {"size": x["size"], "sq_ft_per_sheet": x["sq_ft"], "points_per_sheet": x["points_per_sheet"],
                           "points_per_sq_ft": round(x["points_per_sheet"] / x["sq_ft"], 3)},
        "quantity": x["stock"], "list_price": x["list_price"], "product_image": None,
        "mrp": f"{x['points_per_sheet']}.00"} for x in rows]}  # the app reads mrp as the points per sheet


def loyaltydashboard(p, user):
    check_user(p, user)
    sales, approved, pending, redeemed = user_points(user["customer_id"])
    return 200, {"status": "success",
                 "provisnalpoint": pending,   # points of the user's sales still awaiting approval (approval_status 0)
                 "creditpoint": approved,     # points credited: sum over the user's approved sales (approval_status 1)
                 "redeempoint": redeemed,     # points the user has redeemed (the seed's redemptions)
                 "salescount": len(sales),    # number of sales the user has entered
                 "settings": {"version": DB["version"], "update_message": DB["update_message"]}}


def getdistributorsales(p, user):
    check_user(p, user)
    rows = [s for s in DB["sales"] if s["customer_id"] == user["customer_id"]]
    return 200, {"status": "success", "statement": [statement_json(s) for s in sorted(rows, key=lambda s: -s["sale_id"])]}


def insertdistributorsales(p, user):
    check_user(p, user)
    dealer = find("customers", "customer_id", need(p, "parent_id"))
    if not dealer or dealer["customer_type"] != 1:
        raise ApiError(422, "Please select a valid dealer")
    items = p.get("products") or []
    if not isinstance(items, list) or not items:
        raise ApiError(422, "Please add any product")
    lines = []
    for item in items:
        if not isinstance(item, dict):
            raise ApiError(422, "Each product line must be an object")
        qty = str(item.get("quantity", "")).strip()
        if not find("products", "product_id", item.get("product_id")) or not qty.isdigit() or int(qty) < 1:
            raise ApiError(422, f"Invalid product line {json.dumps(item)[:80]}")
        lines.append({"product_id": int(item["product_id"]), "quantity": int(qty)})
    sale_id = max([s["sale_id"] for s in DB["sales"]] + [0]) + 1
    today = datetime.date.today().isoformat()
    status = str(p.get("status", "")).strip()
    sale = {"sale_id": sale_id, "customer_id": user["customer_id"], "parent_id": dealer["customer_id"],
            "invoice_no": p.get("invoice_no") or f"INV-{today[:4]}-{sale_id:04d}", "invoice_date": today,
            "project_name": p.get("project_name", ""), "address": p.get("address", ""),
            "status": int(status) if status.isdigit() else 0, "approval_status": 0, "payment_status": 0, "products": lines,
            "images": [x for x in [p.get("project_image1"), p.get("project_image2")]
                       + [i.get("images") for i in p.get("orderimages") or [] if isinstance(i, dict)] if x]}
    DB["sales"].append(sale)
    return 200, {"status": "success", "message": "Order submitted for approval", "sale_id": sale_id,
                 "points": sale_lines(sale)[3]}


# path -> (method, handler, needs a valid token)
ROUTES = {
    "loginvalidation": ("POST", loginvalidation, False), "login": ("POST", login, False), "logout": ("POST", logout, True),
    "getstate": ("GET", location_list("states", "states"), False),
    "getdistricts": ("GET", location_list("districts", "districts", "state_id"), False),
    "getcitylist": ("GET", location_list("cities", "cities", "district_id"), False),
    "getpincodes": ("GET", location_list("pincodes", "pincodes", "city_id"), False),
    "getFirmType": ("GET", getfirmtype, False), "addNewCustomer": ("POST", add_new_customer, False),
    "getcustomerslist": ("POST", getcustomerslist, True), "productcategory2": ("GET", productcategory2, True),
    "productcategory3": ("GET", productcategory3, True), "products": ("GET", products, True),
    "loyaltydashboard": ("GET", loyaltydashboard, True), "getdistributorsales": ("GET", getdistributorsales, True),
    "insertdistributorsales": ("POST", insertdistributorsales, True),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.dispatch("GET")

    def do_POST(self):
        self.dispatch("POST")

    def params(self, method, url):
        p = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if method == "POST":
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
            if "json" in (self.headers.get("Content-Type") or "") or raw.lstrip().startswith("{"):
                try:
                    body = json.loads(raw or "{}")
                except json.JSONDecodeError:
                    raise ApiError(400, "Malformed JSON body")
                if not isinstance(body, dict):
                    raise ApiError(400, "JSON body must be an object")
                p.update(body)
            else:
                p.update({k: v[-1] for k, v in parse_qs(raw, keep_blank_values=True).items()})
        return p

    def dispatch(self, method):
        url = urlsplit(self.path)
        try:
            if not url.path.startswith("/api/") or url.path[5:] not in ROUTES:
                raise ApiError(404, f"No such endpoint: {url.path}")
            want, handler, auth = ROUTES[url.path[5:]]
            if method != want:
                raise ApiError(405, f"{url.path} expects {want}")
            p = self.params(method, url)
            with LOCK:
                user = None
                if auth:
                    token = (self.headers.get("Authorization") or "").strip()
                    token = token[7:].strip() if token.lower().startswith("bearer ") else token
                    if token not in TOKENS:
                        raise ApiError(401, "Unauthenticated: please log in again", "unauthorized")
                    user = dict(find("customers", "customer_id", TOKENS[token]), _token=token)
                code, body = handler(p, user)
        except ApiError as e:
            code, body = e.code, {"status": e.status, "message": e.message}
        except Exception as e:  # a bug in the stand-in still answers in the app's error shape
            code, body = 500, {"status": "error", "message": f"Server error: {e}"}
        data = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("PORT", 8080))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"API stand-in on http://127.0.0.1:{port}/api/ (seed fabricator mobile 9876543210)", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
