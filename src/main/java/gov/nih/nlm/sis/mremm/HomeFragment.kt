package gov.nih.nlm.sis.mremm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import gov.nih.nlm.wiser.utility.guiLayer.util.setListItemDividerVisible

/**
 * A [Fragment] subclass that displays the main content of the app.
 *
 * @property homeAdapter The main [RecyclerView.Adapter] that shows the content.
 * @property listView The reference to the [RecyclerView] of the main content.
 */
class HomeFragment : Fragment() {

    /**
     * Only assigned when both the activity and the container are non-null; reading it otherwise
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var homeAdapter: HomeAdapter
    /**
     * Stays null when the fragment has no activity at view creation time.
     */
    private var listView: RecyclerView? = null

    /** Updates the title on screen. */
    override fun onResume() {
        super.onResume()
        // The title is set on each resume, so it is restored when another screen that changed the
        // title is popped.
        activity?.let { it.title = it.getString(R.string.app_name) }
    }


    /**
     *  Inflates the view, initializes components of the UI.
     *
     * @param inflater The [LayoutInflater] to convert the layout XML file into its corresponding [View] object.
     * @param container The parent [ViewGroup] to which the fragment's UI is attached to.
     * @param savedInstanceState Data about the previous instance of the app.
     * @return The inflated view of the fragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_fragment_main, container, false)

        // With no container the adapter is never set, and the adapter assignment below would
        // throw, since the container id is where topics are shown.
        activity?.let { activity ->
            container?.let { homeAdapter = HomeAdapter(activity, it.id)}

            listView = view?.findViewById<RecyclerView>(R.id.home_recycler_view)?.also {
                it.adapter = homeAdapter
                it.setListItemDividerVisible(true)
            }
        }

        return view
    }
}
