package gov.nih.nlm.sis.mremm

import android.os.Bundle

import gov.nih.nlm.wiser.utility.guiLayer.util.BasicActivity

/**
 * The Home screen: a single container that first holds [HomeFragment], and then every topic and
 * document opened from it, each on the back stack.
 */
class Home : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        // On re-creation the fragment manager restores what the container held.
        if (savedInstanceState == null) {
            // The fragment is added only on a first start, because adding it again after
            // re-creation would put a second HomeFragment over the one that was restored.
            supportFragmentManager.beginTransaction()
                .add(R.id.home_container, HomeFragment())
                .commit()
        }
    }
}
