/*
 * Stand-in for the Android library plugin ("com.android.library"), which is not served for
 * Gradle 4.4. It builds nothing for Android: it applies Gradle's own java-library plugin, so that
 * the "api" and "implementation" configurations are real, and registers an "android" extension
 * that only stores the values a build sets, so that the build can print them.
 */
package stubs.android

import org.gradle.api.Plugin
import org.gradle.api.Project

class AndroidLibraryPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.pluginManager.apply('java-library')
        project.extensions.create('android', AndroidExtension)
    }
}
