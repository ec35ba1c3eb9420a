// Stand-in for the Anko helpers the app calls: doAsync, View.find, ViewGroup.include, TextView.textColor, Context.toast.
package org.jetbrains.anko

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool()

/**
 * Runs the task on a background thread. An exception in the task is printed, not thrown.
 */
fun <T> T.doAsync(task: () -> Unit) {
    backgroundExecutor.execute {
        try {
            task()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id) as T

/**
 * Inflates the layout into this group, adds it as the last child and returns it.
 */
inline fun <reified T : View> ViewGroup.include(layoutId: Int): T {
    val view = LayoutInflater.from(context).inflate(layoutId, this, false) as T
    addView(view)
    return view
}

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.toast(message: Int) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
