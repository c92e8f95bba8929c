package jp.valdefen.cup.core

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * A headless fragment that starts a login screen and receives its result, so the host activity
 * need not forward onActivityResult. Once added it starts the login through [mOnSnsLogin].
 */
class SnsLoginFragment : Fragment() {
    var mOnSnsLogin: OnSnsLogin? = null
    var mOnActivityResultListener: OnActivityResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mOnSnsLogin?.login()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mOnActivityResultListener?.onActivityResult(requestCode, resultCode, data)
    }

    fun addFragment(activity: FragmentActivity, tag: String) {
        activity.supportFragmentManager.beginTransaction().add(this, tag).commit()
    }

    fun removeFragment(activity: FragmentActivity, tag: String) {
        val manager = activity.supportFragmentManager
        manager.findFragmentByTag(tag)?.let { manager.beginTransaction().remove(it).commit() }
    }

    companion object {
        /** The fragment added under [tag]; the activity must be a FragmentActivity. */
        @JvmStatic
        fun findFragment(activity: Activity, tag: String): SnsLoginFragment? =
            (activity as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as SnsLoginFragment?
    }
}
