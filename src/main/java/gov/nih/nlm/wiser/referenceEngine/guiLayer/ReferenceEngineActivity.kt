package gov.nih.nlm.wiser.referenceEngine.guiLayer

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity that the reference engine shows topics and documents in when it is given none.
 */
class ReferenceEngineActivity : AppCompatActivity()
