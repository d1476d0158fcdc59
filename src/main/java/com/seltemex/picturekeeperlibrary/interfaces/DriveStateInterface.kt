/*
 * USB disconnect callback whose empty default body makes overriding optional.
 */
package com.seltemex.picturekeeperlibrary.interfaces

interface DriveStateInterface {

    fun usbWasDisconnected() {}
}
