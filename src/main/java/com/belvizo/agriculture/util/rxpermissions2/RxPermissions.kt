/*
 * Wraps a runtime permission request as an Observable that emits one Boolean and then completes.
 * Each subscription first checks which permissions are still denied. If none are, it emits true at
 * once; otherwise it attaches a fragment, requests only the denied ones and relays the fragment's
 * verdict.
 */
package com.belvizo.agriculture.util.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

/**
 * 申请权限，全部授予时发出true
 */
class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            emitter.onNext(true)
            emitter.onComplete()
        } else {
            val fragment = RxPermissionsFragment()
            fragment.onResult = { granted ->
                emitter.onNext(granted)
                emitter.onComplete()
            }
            // commitNow attaches the fragment synchronously, so requestPermissions runs on a
            // fragment that is already attached.
            activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
            fragment.requestPermissions(denied.toTypedArray(), 42)
        }
    }
}

class RxPermissionsFragment : Fragment() {

    var onResult: ((Boolean) -> Unit)? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An empty result array, as from a cancelled request, counts as refusal.
        onResult?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
        fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
    }
}
