/*
 * Keeps local User rows in step with the print server. find fetches the user's details, turns
 * print server failures into this package's exceptions, and then creates or updates the row and
 * saves it, all in one transaction.
 */
package com.brarorex.barista.domain.user

import com.brarorex.barista.integration.PapercutService
import com.brarorex.barista.integration.PapercutServiceFailureException
import com.brarorex.barista.integration.UserDetailsRequest
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import com.brarorex.barista.integration.UserNotFoundException as PapercutUserNotFoundException

@Service
class UserService(
        private val userRepository: UserRepository,
        private val papercutService: PapercutService
) {

    /**
     * Fetches the user's details from the print server and creates or updates the local row with
     * them, so names, emails and the admin flag follow the print server.
     */
    @Transactional
    @Throws(UserNotFoundException::class, UserServiceException::class)
    fun find(externalId: Long): User {
        // The Elvis after the try catches a null answer, which is reported as a service failure
        // rather than as a missing user.
        val details = try {
            papercutService.userDetails(UserDetailsRequest(externalId))
        } catch (e: PapercutUserNotFoundException) {
            throw UserNotFoundException(externalId)
        } catch (e: PapercutServiceFailureException) {
            throw UserServiceException("Cannot fetch details of user with external id = $externalId", e)
        } ?: throw UserServiceException("No details received for user with external id = $externalId")

        // A user seen for the first time gets a new row keyed by the external id.
        val user = userRepository.findByExternalId(externalId).orElseGet { User(externalId) }
        user.update(details.username, details.fullName, details.email, details.admin)
        return userRepository.save(user)
    }
}
