package co.cytero.videoapp.ui

/** The navigation an activity offers to the fragments it hosts. */
interface IRouter
