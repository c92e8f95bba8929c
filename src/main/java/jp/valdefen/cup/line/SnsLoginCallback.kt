package jp.valdefen.cup.line

import android.content.Intent
import jp.valdefen.cup.core.OnSnsLogin
import jp.valdefen.cup.core.SnsLoginFragment
import kotlin.jvm.internal.Ref

/** Starts the LINE login [intent] from the referenced fragment, so the fragment gets its result. */
class SnsLoginCallback(private val fragmentRef: Ref.ObjectRef<SnsLoginFragment?>,
                       private val intent: Intent) : OnSnsLogin
{
    override fun login() {
        fragmentRef.element!!.startActivityForResult(intent, LineClient.REQUEST_CODE)
    }
}
