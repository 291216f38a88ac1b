package gov.nih.nlm.wiser.utility.guiLayer.util

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens that show reference content.
 */
open class BasicActivity : AppCompatActivity()
