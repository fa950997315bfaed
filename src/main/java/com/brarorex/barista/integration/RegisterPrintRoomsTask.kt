/*
 * In the production profile, this task periodically registers one print room entry with the print
 * management server through PapercutService. The rate comes from configuration and defaults to
 * 180000 ms.
 */
package com.brarorex.barista.integration

import com.brarorex.barista.configuration.SupportedProfiles
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Profile
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Service

@Service
@Profile(SupportedProfiles.PROD)
class RegisterPrintRoomsTask(
    @Value("\${server.servlet.context-path:/}") private val contextPath: String,
    private val papercutService: PapercutService
) {

    /**
     * Goal of this scheduled method is to periodically register the print rooms entry with papercut.
     */
    @Scheduled(fixedRateString = "\${printRoomRegistration.fixedRatePeriod:180000}") // default = 3 mins
    @Suppress("unused")
    @Throws(PapercutServiceFailureException::class)
    private fun run() {

        // Trailing slashes are trimmed before "/customer" is appended, so the default context path
        // "/" gives "/customer" and "/app/" gives "/app/customer".
        val registerPrintRoomsRequest = RegisterPrintRoomsRequest(
            PrintRoomRequest(
                "Print Rooms / FabLabs",
                "${contextPath.trimEnd('/')}/customer",
                "PrintRoom"
            )
        )

        // A PapercutServiceFailureException is declared to propagate out of the scheduled run.
        papercutService.registerPrintRooms(registerPrintRoomsRequest)
    }
}
