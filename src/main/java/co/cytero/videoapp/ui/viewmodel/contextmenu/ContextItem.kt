package co.cytero.videoapp.ui.viewmodel.contextmenu

/** A row of the context menu (MenuController.getItems). */
interface ContextItem
