/*
 * Saves and reads string and int values in one private SharedPreferences file named from the
 * package name, a dot and the imported app_name string. Each method rebuilds that same name, so
 * they all share one store, and deleteSharedPreference wipes everything that saveInfo and saveInt
 * wrote. Writes call commit, so they finish before the method returns. Reads catch any exception
 * and fall back to the default they pass to the getter.
 */
package com.renvara.ultramed_kotlin.activity

import android.content.Context

import com.wang.avi.R

class StaticSharedpreference
{


    companion object {
        /**
         * Stores value under key and returns the key it was given, not the value. The boolean that
         * commit returns is ignored, so a failed write is not reported to the caller.
         */
        fun saveInfo(key: String, value: String, mContext: Context): String
        {
            val sharedPreferences =
                mContext.getSharedPreferences(
                    mContext.packageName + "." + mContext.resources.getString(
                        R.string.app_name
                    ), Context.MODE_PRIVATE
                )
            val editor = sharedPreferences.edit()
            editor.putString(key, value)
            editor.commit()
            return key
        }

        fun getInfo(key: String, mContext: Context): String
        {
            // Despite its name, this holds the preferences file name, not a SharedPreferences
            // object.
            val sharedPreferences =
                mContext.getPackageName() + "." + mContext.getResources()
                    .getString(R.string.app_name)
            // A key that holds an int from saveInt makes getString throw ClassCastException, which
            // is caught here so the method falls through to the default.
            try
            {
                return mContext.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE)
                    .getString(key, "")
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Clears every key in the shared store, the int values from saveInt included.
         */
        fun deleteSharedPreference(context: Context)
        {
            val sharedPref =
                context.getSharedPreferences(context.packageName + "." + context.resources.getString(R.string.app_name),
                    Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.clear()
            editor.commit()
        }

        fun saveInt(key: String, valuInt: Int, ctx: Context)
        {
            val sharedPreferences =
                ctx.getSharedPreferences(ctx.getPackageName() + "." + ctx.getResources().getString(
                    R.string.app_name), Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putInt(key, valuInt)
            editor.commit()
        }

        /**
         * Gives 0 when the key is missing, when it holds a non-int value, or when reading throws,
         * so callers cannot tell any of these from a stored 0.
         */
        fun getInt(key: String, ctx: Context): Int
        {
            var valuInt = 0
            val sharedPreferences =
                ctx.getPackageName() + "." + ctx.getResources().getString(R.string.app_name)
            try
            {
                valuInt = ctx.getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getInt(key, 0)
            }
            catch (e: Exception)
            {
                e.printStackTrace()
            }
            return valuInt
        }

        /**
         * Deletes only this key. A key that is not present still leads to a commit, which changes
         * nothing.
         */
        fun removeKey(key: String, ctx: Context)
        {
            val sharedPreferences =
                ctx.getSharedPreferences(ctx.getPackageName() + "." + ctx.getResources().getString(R.string.app_name), Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.remove(key)
            editor.commit()
        }
    }

}
