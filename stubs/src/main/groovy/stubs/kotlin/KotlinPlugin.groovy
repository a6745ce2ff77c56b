/*
 * Stand-in for the Kotlin Gradle plugins ("kotlin-android", "kotlin-kapt" and
 * "kotlin-android-extensions"), which are not served for Gradle 4.4: applying it does nothing.
 */
package stubs.kotlin

import org.gradle.api.Plugin
import org.gradle.api.Project

class KotlinPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        // noop
    }
}
