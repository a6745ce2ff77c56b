/*
 * Stand-in for the Android plugin's "android" extension: it only stores what a build sets.
 */
package stubs.android

import org.gradle.api.JavaVersion

class AndroidExtension {
    int compileSdkVersion
    String buildToolsVersion
    String resourcePrefix
    DefaultConfig defaultConfig = new DefaultConfig()
    CompileOptions compileOptions = new CompileOptions()
    Map<String, SourceSet> sourceSets = [main: new SourceSet()]

    void resourcePrefix(String prefix) {
        this.resourcePrefix = prefix
    }

    static class DefaultConfig {
        int minSdkVersion
        int targetSdkVersion
    }

    static class CompileOptions {
        JavaVersion sourceCompatibility
        JavaVersion targetCompatibility
    }

    static class SourceSet {
        SourceDirectories java = new SourceDirectories()
        SourceDirectories res = new SourceDirectories()
    }

    static class SourceDirectories {
        /**
         * This starts empty in this stub, unlike the Android plugin, which gives main default
         * directories.
         */
        Set<File> srcDirs = []
    }
}
