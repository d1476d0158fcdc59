package com.seltemex.picturekeeperlibrary

import com.seltemex.stubs.pkcapi.PkcApiStandIn

/**
 * The stand-ins from stubs/ that the app reaches over the network, on this machine at the ports
 * its settings name.
 */
object StandIns {

    lateinit var pkcApi: PkcApiStandIn

    fun start() {
        pkcApi = PkcApiStandIn().also { it.start() }
    }

    fun stop() {
        pkcApi.stop()
    }
}
