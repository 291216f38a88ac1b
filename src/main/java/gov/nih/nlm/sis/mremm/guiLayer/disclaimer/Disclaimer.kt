package gov.nih.nlm.sis.mremm.guiLayer.disclaimer

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import gov.nih.nlm.sis.mremm.Home
import gov.nih.nlm.sis.mremm.R
import gov.nih.nlm.wiser.referenceEngine.ReferenceEngine
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType

/**
 * Purpose: Shows the disclaimer and moves on to the Home activity once the user accepts it.
 */
class Disclaimer : AppCompatActivity()
{

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disclaimer)

        //display the html version of the disclaimer
        val docType = ReferenceTopicType.find("mremm")!!
        // The non-null assertion throws if the disclaimer document is missing, so the app cannot
        // be used without it.
        val doc = ReferenceDocument.find("disclaimer.html",docType)!!  //if this doesn't work, don't let the user use this app
        // The last argument is false so the disclaimer is not put on the back stack and replaces
        // whatever was in the container.
        ReferenceEngine().showReferenceDoc( this, doc, this, R.id.disclaimerContent,false)

        val acceptButton = findViewById<Button>(R.id.disclaimer_accept_btn)
        acceptButton.setOnClickListener {
            // Home is started and this activity finished, so pressing back from Home does not
            // return to the disclaimer.
            val intent = Intent(this, Home::class.java)
            startActivity(intent)
            finish()
        }

    }

}
