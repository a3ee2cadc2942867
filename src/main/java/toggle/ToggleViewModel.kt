package toggle

/** The model of a settings row with a switch. */
interface ToggleViewModel
