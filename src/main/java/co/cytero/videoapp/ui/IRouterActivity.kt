package co.cytero.videoapp.ui

/** An activity that hands its router to its fragments. */
interface IRouterActivity {
    val router: IRouter
}
