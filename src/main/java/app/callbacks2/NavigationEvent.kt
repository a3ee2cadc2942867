/*
 * Defines the closed set of navigation events as four singleton objects. Each one overrides equals
 * to match any instance of its own type, returns a fixed hashCode and gives its simple name from
 * toString, so events compare and log by kind.
 */
package app.callbacks2

sealed class NavigationEvent {
    object ShowMenu : NavigationEvent() {
        /**
         * Equality holds for the identical reference or for any other ShowMenu instance.
         */
        override fun equals(other: Any?): Boolean = this === other || other is ShowMenu
        override fun hashCode(): Int = -1530870153
        override fun toString(): String = "ShowMenu"
    }

    object NavigateBack : NavigationEvent() {
        override fun equals(other: Any?): Boolean = this === other || other is NavigateBack
        override fun hashCode(): Int = 1304842483
        override fun toString(): String = "NavigateBack"
    }

    object NavigateToShop : NavigationEvent() {
        override fun equals(other: Any?): Boolean = this === other || other is NavigateToShop
        override fun hashCode(): Int = 350953757
        override fun toString(): String = "NavigateToShop"
    }

    object ShowBravoFenForShop : NavigationEvent() {
        override fun equals(other: Any?): Boolean = this === other || other is ShowBravoFenForShop
        override fun hashCode(): Int = -1975322894
        override fun toString(): String = "ShowBravoFenForShop"
    }
}
