/*
 * Timber tree that receives log calls and produces no output.
 */
package br.com.ralrilia.reader

import timber.log.Timber

class CrashReportingTree : Timber.Tree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // Discards every log entry.
    }


}
