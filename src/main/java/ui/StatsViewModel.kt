package ui

/** The model of a statistics card in the chat. */
interface StatsViewModel
