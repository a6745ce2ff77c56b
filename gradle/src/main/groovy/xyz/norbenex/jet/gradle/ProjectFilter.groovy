/*
 * Single-method predicate deciding whether a Gradle project is accepted.
 */
package xyz.norbenex.jet.gradle

import org.gradle.api.Project

interface ProjectFilter {
    boolean accept(Project p)
}
