/*
 * Single-method callback giving a resource prefix string for a Gradle project.
 */
package xyz.norbenex.jet.gradle

import org.gradle.api.Project

interface ResourcePrefix {
    String prefix(Project p)
}
