package factory

import androidx.fragment.app.FragmentFactory

/** The fragment factory the flash card sheet is given (it builds its card itself; the default factory's behaviour). */
class FlashCardFragmentFactory : FragmentFactory()
