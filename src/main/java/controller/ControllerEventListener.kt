package controller

import presentable.PresentableController
import presentable.PresentableEventListener

/** Events of a presentation that the host controls. */
interface ControllerEventListener : PresentableEventListener<PresentableController>
