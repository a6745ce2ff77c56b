/*
 * Collects SDK levels, the build tools version and Java compatibility levels for the build DSL.
 * Each is assignable through a same-named method, so configuration blocks can set it by calling
 * it.
 */
package xyz.norbenex.jet.gradle

import org.gradle.api.JavaVersion

class DefaultConfig {
    /**
     * The int fields stay 0 until set, and no range is checked.
     */
    int compileSdkVersion
    String buildToolsVersion
    int minSdkVersion
    int targetSdkVersion

    /**
     * Both compatibility levels default to Java 8.
     */
    JavaVersion sourceCompatibility = JavaVersion.VERSION_1_8
    JavaVersion targetCompatibility = JavaVersion.VERSION_1_8

    void compileSdkVersion(int version) {
        this.compileSdkVersion = version
    }

    void buildToolsVersion(String version) {
        this.buildToolsVersion = version
    }

    void minSdkVersion(int version) {
        this.minSdkVersion = version
    }

    void targetSdkVersion(int version) {
        this.targetSdkVersion = version
    }

    void sourceCompatibility(JavaVersion version) {
        this.sourceCompatibility = version
    }

    void targetCompatibility(JavaVersion version) {
        this.targetCompatibility = version
    }
}
