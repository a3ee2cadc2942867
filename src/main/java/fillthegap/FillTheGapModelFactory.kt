package fillthegap

import gapmodel.BlanksModel
import kotlinx.coroutines.CoroutineScope

/** Makes the text model of a fill-the-gap exercise; [withOptions] is for the kind that offers answer cards. */
class FillTheGapModelFactory {
    fun create(scope: CoroutineScope, sourceText: String, withOptions: Boolean): BlanksModel = BlanksModel(scope, sourceText)
}
