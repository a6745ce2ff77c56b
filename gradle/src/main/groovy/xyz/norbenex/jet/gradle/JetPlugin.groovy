/*
 * Registers a "jet" settings extension, then builds one shared Android library module for API code
 * and wires every Android project around it. When settings are evaluated, the listener creates
 * that module's folder, manifest and build file if they are absent and includes it in the build.
 * After each project is evaluated, configProject makes the API module compile the chosen source
 * and resource folders of accepted subprojects. The base module gets the API module through "api",
 * and other accepted modules get the base module through "implementation". Every Android project
 * also gets the shared SDK levels, compile options and an optional resource prefix.
 */
package xyz.norbenex.jet.gradle

import org.apache.commons.io.FileUtils
import org.gradle.BuildListener
import org.gradle.BuildResult
import org.gradle.api.Action
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.initialization.Settings
import org.gradle.api.invocation.Gradle

import java.nio.charset.Charset

class JetPlugin implements Plugin<Settings> {
    private JetExtension mJetExtension
    private Settings mTarget
    /**
     * Its settingsEvaluated callback is what creates and includes the API module.
     */
    private BuildListener mBuildListener = new BuildStateListener()

    @Override
    void apply(Settings target) {
        mTarget = target
        //create extension
        mJetExtension = target.extensions.create("jet", JetExtension)
        // Registered during apply, so settingsEvaluated fires after the settings script has filled
        // in the extension values that createApiModule reads.
        mTarget.gradle.addBuildListener(mBuildListener)
        //common config
        mTarget.gradle.allprojects {
            //config project
            it.afterEvaluate(new Action<Project>() {
                @Override
                void execute(Project currProject) {
                    configProject(currProject)
                }
            })
        }
    }

    private void configProject(Project currProject) {
        // Both lookups run before the Android check, so a missing API project or base path fails
        // the build even for non-Android projects.
        Project apiProject = currProject.project(":" + mJetExtension.apiModule.name)
        if (mJetExtension.baseModule.path == null) {
            throw new IllegalArgumentException("require baseModule path [jet.baseModule.path]")
        }
        Project baseProject = currProject.project(mJetExtension.baseModule.path)
        // Projects without an "android" extension are left untouched after the lookups.
        boolean isAndroidProject = currProject.extensions.findByName("android") != null
        if (!isAndroidProject) {
            return
        }
        //config api module
        if (currProject == apiProject) {
            Set projects = currProject.rootProject.subprojects
            Set apiJavaSourceSet = new HashSet()
            Set apiResSourceSet = new HashSet()
            // With no projectFilter, every subproject contributes, the API project included.
            boolean accept = false
            for (Project subProject in projects) {
                if (mJetExtension.apiModule.projectFilter != null) {
                    accept = mJetExtension.apiModule.projectFilter.accept(subProject)
                } else {
                    accept = true
                }
                if (accept) {
                    // For example, a javaSource of "src/main/api" turns a subproject at feature/
                    // into feature/src/main/api.
                    apiJavaSourceSet.add(new File(subProject.projectDir, mJetExtension.apiModule.javaSource))
                    apiResSourceSet.add(new File(subProject.projectDir, mJetExtension.apiModule.resSource))
                }
            }
            // Assigning srcDirs replaces the defaults, so the API module compiles only the
            // gathered folders; the sets drop duplicate paths.
            currProject.extensions.findByName("android").sourceSets.main.java.srcDirs = apiJavaSourceSet
            currProject.extensions.findByName("android").sourceSets.main.res.srcDirs = apiResSourceSet
            // Hands the configured apiModule dependencies to the API project's dependency block.
            currProject.dependencies(mJetExtension.apiModule.dependencies)
        } else
        //config base module
        if (currProject == baseProject) {
            //base depend on api
            currProject.dependencies.add("api", apiProject)
        } else {
            // Any module that is neither the API nor the base module depends on the base module
            // when the base filter accepts it.
            boolean accept = false
            if (mJetExtension.baseModule.projectFilter != null) {
                accept = mJetExtension.baseModule.projectFilter.accept(currProject)
            } else {
                accept = true
            }
            if (accept) {
                currProject.dependencies.add("implementation", baseProject)
            }
        }

        //config resource prefix
        if (mJetExtension.resourcePrefix != null) {
            String prefix = mJetExtension.resourcePrefix.prefix(currProject)
            // A blank or whitespace-only prefix is skipped, and a value of " feat_ " is applied as
            // "feat_".
            if (prefix != null && prefix.trim().length() != 0) {
                currProject.extensions.findByName("android").resourcePrefix(prefix.trim())
            }
        }
        def android = currProject.extensions.findByName("android")
        // The SDK levels are mandatory: zero or a negative value throws and stops configuration.
        // Build tools and Java compatibility are set only when given.
        if (mJetExtension.defaultConfig.compileSdkVersion > 0) {
            android.compileSdkVersion = mJetExtension.defaultConfig.compileSdkVersion
        } else {
            throw new IllegalArgumentException("require valid compileSdkVersion")
        }
        if (mJetExtension.defaultConfig.minSdkVersion > 0) {
            android.defaultConfig.minSdkVersion = mJetExtension.defaultConfig.minSdkVersion
        } else {
            throw new IllegalArgumentException("require valid  minSdkVersion")
        }
        if (mJetExtension.defaultConfig.targetSdkVersion > 0) {
            android.defaultConfig.targetSdkVersion = mJetExtension.defaultConfig.targetSdkVersion
        } else {
            throw new IllegalArgumentException("require valid targetSdkVersion")
        }
        if (mJetExtension.defaultConfig.buildToolsVersion != null) {
            android.buildToolsVersion = mJetExtension.defaultConfig.buildToolsVersion
        }

        if (mJetExtension.defaultConfig.sourceCompatibility != null) {
            android.compileOptions.sourceCompatibility = mJetExtension.defaultConfig.sourceCompatibility
        }
        if (mJetExtension.defaultConfig.targetCompatibility != null) {
            android.compileOptions.targetCompatibility = mJetExtension.defaultConfig.targetCompatibility
        }
    }

    /**
     * Runs once per build from settingsEvaluated, before any project is evaluated, so the API
     * project already exists when configProject resolves it.
     */
    private void createApiModule() {
        String apiModuleName = mJetExtension.apiModule.name
        String apiModulePath = ":" + apiModuleName
        File apiModuleDir = mJetExtension.apiModule.projectDir
        if (apiModuleDir == null) {
            // Without an explicit projectDir, the module lives under the root build folder, for
            // example build/api for the name "api".
            apiModuleDir = new File(mTarget.rootDir, "build/" + apiModuleName)
        }
        if (!apiModuleDir.exists()) {
            // mkdir makes only the last folder, but FileUtils.write creates the missing src/main
            // parents for the manifest.
            apiModuleDir.mkdir()
        }
        File manifestFile = new File(apiModuleDir, "src/main/AndroidManifest.xml")
        if (!manifestFile.exists()) {
            FileUtils.write(manifestFile, "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"xyz.norbenex.jet.api\"/>",
                    Charset.forName("utf-8"))
        }
        File buildFile = new File(apiModuleDir, "build.gradle")
        // Existing manifest and build files are never overwritten, so manual edits to the
        // generated module survive later builds.
        if (!buildFile.exists()) {
            List lines = new ArrayList()
            lines.add("apply plugin: 'com.android.library'")
            lines.add("apply plugin: 'kotlin-android'")
            lines.add("apply plugin: 'kotlin-kapt'")
            lines.add("apply plugin: 'kotlin-android-extensions'")
            FileUtils.writeLines(buildFile, lines)
        }
        mTarget.include(apiModulePath)
        //map api module path to its module dir
        mTarget.project(apiModulePath).projectDir = apiModuleDir
    }

    /**
     * Of all its callbacks, only settingsEvaluated acts.
     */
    class BuildStateListener implements BuildListener {
        @Override
        void buildStarted(Gradle gradle) {
            // noop
        }

        @Override
        void settingsEvaluated(Settings settings) {
            //create api module
            createApiModule()
        }

        @Override
        void projectsLoaded(Gradle gradle) {
            // noop
        }

        @Override
        void projectsEvaluated(Gradle gradle) {
            // noop
        }

        @Override
        void buildFinished(BuildResult buildResult) {
            // noop
        }
    }
}
