package gov.nih.nlm.wiser.referenceEngine.data

import gov.nih.nlm.wiser.referenceEngine.dao.ReferenceDocumentImageDAO

/**
 * This class represents an image associated with a reference document.
 *
 * @param referenceDocumentImageId [Int] reference document image ID from the database.
 */
class ReferenceDocumentImage (val referenceDocumentImageId: Int,
                              val fileName: String,
                              val image: ByteArray){
    /**
     * [equals] overrides [Object.equals] and allows the current instance of [ReferenceDocumentImage]
     * to be compared to another instance
     *
     * @param other An object representing another object
     * @return A boolean as true if equal, false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // Only referenceDocumentImageId decides equality, matching hashCode below, so the fileName
        // and the image bytes are not compared.
        return other != null &&
                other is ReferenceDocumentImage &&
                this.referenceDocumentImageId == other.referenceDocumentImageId
    }

    /**
     * [hashCode] returns the [ReferenceDocumentImage] hash code as the same as
     * its reference document image id.
     * @return [ReferenceDocumentImage] hash code
     */
    override fun hashCode() = referenceDocumentImageId

    /**
     * [Companion] object. Contains functions that are available without a class instance.
     */
    companion object {

        /**
         * [findByDoc] returns a [Collection] of images associated with a document.
         * @param referenceDoc the [ReferenceDocument] to which the [ReferenceDocumentImage]'s which
         * should be associated.
         * @return [Collection] of images associated with a document.
         */
        fun findByDoc(referenceDoc: ReferenceDocument)
                = ReferenceDocumentImageDAO()
                    .findByDoc(referenceDoc)
    }

}
