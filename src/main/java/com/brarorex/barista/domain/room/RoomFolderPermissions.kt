/*
 * Makes every file and folder under a room folder, including the folder itself, writable for a
 * broad audience, choosing per entry between Windows ACL editing and POSIX mode bits.
 * makeRoomConfigurationFilesWritable walks the tree top-down and hands each entry to one of the
 * two modifiers, logging success or failure per entry so one failure does not stop the walk. The
 * Windows path reads the ACL, grants BUILTIN\Users a full-control ALLOW entry, and for folders
 * rebuilds the list with one merged ALLOW entry per principal name. The POSIX path only adds bits
 * to the current mode.
 */
package com.brarorex.barista.domain.room

import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.AclEntry
import java.nio.file.attribute.AclEntryFlag
import java.nio.file.attribute.AclEntryPermission
import java.nio.file.attribute.AclEntryType
import java.nio.file.attribute.AclFileAttributeView
import java.nio.file.attribute.PosixFilePermission

import org.apache.commons.lang3.SystemUtils
import org.slf4j.Logger

fun makeRoomConfigurationFilesWritable(roomFolder: Path, log: Logger) {
    // walkTopDown yields roomFolder itself first, then its children, so the root folder is changed
    // as well.
    for (file in roomFolder.toFile().walkTopDown()) {
        try {
            if (SystemUtils.IS_OS_WINDOWS)
                modifyWindowsPermissions(file)
            else
                modifyPosixPermissions(file)

            log.debug("Changing permissions for '{}' succeeded.", file.absolutePath)
        } catch (e: Exception) {
            log.error("Changing permissions for '{}' failed. Details: {}", file.absolutePath, e.message)
        }
    }
}

private fun modifyWindowsPermissions(file: File) {
    val view = Files.getFileAttributeView(file.toPath(), AclFileAttributeView::class.java)
    val acl = view.acl
    // Existing Users ALLOW entries are dropped so that the single entry built below replaces them
    // instead of adding to them.
    acl.removeAll { it.principal().name == BUILTIN_USERS && it.type() == AclEntryType.ALLOW }

    val system = FileSystems.getDefault()
    val usersGroup = system.userPrincipalLookupService.lookupPrincipalByGroupName(BUILTIN_USERS)

    val usersGroupEntry = AclEntry.newBuilder()
        .setPrincipal(usersGroup)
        .setType(AclEntryType.ALLOW)
        .setFlags(windowsAppliesToThisFolderAndSubFoldersAndFiles)
        .setPermissions(windowsFullControl)
        .build()

    // A file keeps its other entries and gets the Users entry in front; a folder has its whole
    // list replaced below.
    if (file.isFile) {
        acl.add(0, usersGroupEntry)
    } else {
        // For a folder, the ACL is rebuilt with one merged ALLOW entry per principal name that
        // has any. Principals are matched by name string, not by identity.
        val principals = acl.map(AclEntry::principal).distinctBy { it.name }
        // Users has no ALLOW entries left after the earlier removal, so isNotEmpty drops it here
        // and it appears only once, first. DENY entries are not carried over, because acl.clear()
        // below removes them.
        val otherEntries = principals.map { principal ->
            acl.filter { entry -> entry.principal().name == principal.name && entry.type() == AclEntryType.ALLOW }
        }.filter { it.isNotEmpty() }.map { aceList ->
            val principal = aceList[0].principal()

            val perms: Set<AclEntryPermission> =
                if (principal.name == CREATOR_OWNER) {
                    windowsFullControl
                } else {
                    // Merges the permissions of all of this principal's ALLOW entries, for example
                    // {READ_DATA} and {WRITE_DATA} become {READ_DATA, WRITE_DATA}.
                    aceList.flatMap(AclEntry::permissions).toMutableSet()
                }

            val flags: Set<AclEntryFlag> =
                if (principal.name == CREATOR_OWNER || principal.name == TRUSTED_INSTALLER) {
                    // These two principals inherit only to subfolders, with no FILE_INHERIT.
                    windowsAppliesToThisFolderAndSubFolders
                } else {
                    windowsAppliesToThisFolderAndSubFoldersAndFiles
                }

            AclEntry.newBuilder()
                .setPrincipal(principal)
                .setType(AclEntryType.ALLOW)
                .setFlags(flags)
                .setPermissions(perms)
                .build()
        }

        acl.clear()
        acl.add(usersGroupEntry)
        acl.addAll(otherEntries)
    }

    // Nothing is written to disk until this assignment.
    view.acl = acl
}

fun modifyPosixPermissions(file: File) {
    val posixFilePermissions = Files.getPosixFilePermissions(file.toPath())
    // Union only, so existing bits such as owner execute on a file are kept. A file at 600 ends up
    // 664 and a folder at 700 ends up 775.
    val permissions = posixFilePermissions + if (file.isDirectory) posixFolder775 else posixFile664
    Files.setPosixFilePermissions(file.toPath(), permissions)
}

private val posixFile664 = setOf(
    PosixFilePermission.OWNER_READ,
    PosixFilePermission.OWNER_WRITE,
    PosixFilePermission.GROUP_READ,
    PosixFilePermission.GROUP_WRITE,
    PosixFilePermission.OTHERS_READ,
)

/**
 * Folders also need execute so they can be traversed.
 */
private val posixFolder775 = posixFile664 + setOf(
    PosixFilePermission.OWNER_EXECUTE,
    PosixFilePermission.GROUP_EXECUTE,
    PosixFilePermission.OTHERS_EXECUTE,
)

private val windowsFullControl: Set<AclEntryPermission> = setOf(
    AclEntryPermission.READ_DATA,
    AclEntryPermission.WRITE_DATA,
    AclEntryPermission.APPEND_DATA,
    AclEntryPermission.WRITE_OWNER,
    AclEntryPermission.EXECUTE,
    AclEntryPermission.DELETE,
    AclEntryPermission.DELETE_CHILD,
    AclEntryPermission.SYNCHRONIZE,
    AclEntryPermission.READ_NAMED_ATTRS,
    AclEntryPermission.WRITE_NAMED_ATTRS,
    AclEntryPermission.READ_ATTRIBUTES,
    AclEntryPermission.WRITE_ATTRIBUTES,
    AclEntryPermission.READ_ACL,
    AclEntryPermission.WRITE_ACL
)

private val windowsAppliesToThisFolderAndSubFoldersAndFiles: Set<AclEntryFlag> = setOf(
    AclEntryFlag.DIRECTORY_INHERIT,
    AclEntryFlag.FILE_INHERIT
)

private val windowsAppliesToThisFolderAndSubFolders: Set<AclEntryFlag> = setOf(
    AclEntryFlag.DIRECTORY_INHERIT
)

/**
 * Principals are compared with these strings by name, not by identity.
 */
private const val TRUSTED_INSTALLER = "NT SERVICE\\TrustedInstaller"
private const val CREATOR_OWNER = "\\CREATOR OWNER"
private const val BUILTIN_USERS = "BUILTIN\\Users"
