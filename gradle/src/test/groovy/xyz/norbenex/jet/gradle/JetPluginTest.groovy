/*
 * Each test writes a small build with three library modules into a fresh temporary folder, runs an
 * external gradle process on it and checks the output. The helper run fills the jet block of
 * settings.gradle and puts the plugin jar, the commons-io jar and the stub Android plugin on the
 * buildscript classpaths. The root build prints one line per subproject, and the tests match
 * substrings of those lines, so the report format and the expected strings must change together.
 * The last test builds a JetExtension directly, without Gradle.
 */
package xyz.norbenex.jet.gradle

import groovy.transform.CompileStatic
import org.apache.commons.io.FileUtils
import org.gradle.api.Action
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import stubs.android.AndroidLibraryPlugin

import static org.junit.Assert.assertEquals
import static org.junit.Assert.assertNotEquals
import static org.junit.Assert.assertTrue

/**
 * Runs the installed Gradle on small builds that apply JetPlugin from their settings.gradle.
 */
class JetPluginTest {
    /**
     * This is pasted into the jet block, and the sdk and tools values that the tests expect come
     * from it.
     */
    static final String DEFAULT_CONFIG = '''
    defaultConfig {
        compileSdkVersion 28
        buildToolsVersion '28.0.3'
        minSdkVersion 21
        targetSdkVersion 27
        sourceCompatibility JavaVersion.VERSION_1_7
    }'''

    /**
     * Each test gets an empty root folder, and run overwrites the same files when a test calls it
     * twice.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder()

    static String location(Class type) {
        // The path goes inside single-quoted Groovy strings in the generated scripts, so
        // backslashes are turned into slashes and are not read as escapes.
        new File(type.protectionDomain.codeSource.location.toURI()).path.replace('\\', '/')
    }

    /** Writes a build with the modules base, feature and legacy, runs its report and returns [exit code, output]. */
    List run(String jetBlock) {
        File root = folder.root
        // The tests expect an :api project under build/api in the report although it is not in the
        // include list.
        new File(root, 'settings.gradle').text = """
buildscript { dependencies { classpath files('${location(JetPlugin)}', '${location(FileUtils)}') } }
apply plugin: xyz.norbenex.jet.gradle.JetPlugin
include ':base', ':feature', ':legacy'
jet {
$jetBlock
}
"""
        // The escaped dollars leave these expressions for Gradle to evaluate. rel gives sorted
        // root-relative paths, and deps gives a project path or a bare name, so
        // 'com.example:lib:1.0' prints as lib.
        new File(root, 'build.gradle').text = """
buildscript { dependencies { classpath files('${location(AndroidLibraryPlugin)}') } }
task report { doLast { subprojects.each { p ->
    def a = p.android
    def rel = { dirs -> dirs.collect { rootProject.relativePath(it).replace(File.separator, '/') }.sort() }
    def deps = { c -> p.configurations[c].dependencies.collect { it instanceof ProjectDependency ? it.dependencyProject.path : it.name } }
    println "\${p.path} sdk=\${a.compileSdkVersion}/\${a.defaultConfig.minSdkVersion}/\${a.defaultConfig.targetSdkVersion}" +
            " tools=\${a.buildToolsVersion} java=\${a.compileOptions.sourceCompatibility}/\${a.compileOptions.targetCompatibility}" +
            " prefix=\${a.resourcePrefix} src=\${rel(a.sourceSets.main.java.srcDirs)} res=\${rel(a.sourceSets.main.res.srcDirs)}" +
            " api=\${deps('api')} implementation=\${deps('implementation')}"
} } }
"""
        // The plugin id resolves to the stub only because the root buildscript puts the stub on
        // the classpath.
        ['base', 'feature', 'legacy'].each { new File(root, "$it/build.gradle").with { parentFile.mkdirs(); text = "apply plugin: 'com.android.library'" } }
        // This needs gradle on the PATH. -q keeps the output to the println lines and errors, and
        // merging stderr puts failure messages into the output.
        Process process = new ProcessBuilder('gradle', '--offline', '--no-daemon', '-q', 'report')
                .directory(root).redirectErrorStream(true).start()
        // The output is read to the end before waitFor, so a full pipe cannot block the child
        // process.
        String output = process.inputStream.text
        [process.waitFor(), output]
    }

    @Test
    void wiresApiBaseAndFeatureModules() {
        // The api filter drops legacy, so only base and feature give contract folders, while the
        // base filter picks only feature, which then gets implementation on :base.
        def (int code, String output) = run("""
    apiModule {
        javaSource 'src/contract/java'
        resSource 'src/contract/res'
        projectFilter { p -> p.name != 'api' && p.name != 'legacy' }
        dependencies { implementation 'com.example:lib:1.0' }
    }
    baseModule {
        path ':base'
        projectFilter { p -> p.name == 'feature' }
    }
$DEFAULT_CONFIG""")
        assertEquals(output, 0, code)
        assertTrue(output, output.contains(':api sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=null' +
                ' src=[base/src/contract/java, feature/src/contract/java] res=[base/src/contract/res, feature/src/contract/res]' +
                ' api=[] implementation=[lib]'))
        assertTrue(output, output.contains(':base sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=null src=[] res=[] api=[:api] implementation=[]'))
        assertTrue(output, output.contains(':feature sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=null src=[] res=[] api=[] implementation=[:base]'))
        assertTrue(output, output.contains(':legacy sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=null src=[] res=[] api=[] implementation=[]'))
        assertEquals("apply plugin: 'com.android.library'", new File(folder.root, 'build/api/build.gradle').readLines()[0])
    }

    @Test
    void blankPrefixIsSkippedAndPaddedPrefixIsTrimmed() {
        // For base the prefix '   ' trims to nothing and stays unset (null), and for feature '
        // feature_ ' becomes 'feature_'.
        def (int code, String output) = run("""
    baseModule { path ':base' }
    resourcePrefix { p -> p.name == 'base' ? '   ' : ' ' + p.name + '_ ' }
$DEFAULT_CONFIG""")
        assertEquals(output, 0, code)
        assertTrue(output, output.contains(':base sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=null '))
        assertTrue(output, output.contains(':feature sdk=28/21/27 tools=28.0.3 java=1.7/1.8 prefix=feature_ '))
    }

    @Test
    void invalidSettingsFailTheBuild() {
        // The first build has no compileSdkVersion, and the second has the full config but no
        // baseModule path.
        def (int code, String output) = run("""
    baseModule { path ':base' }
    defaultConfig { minSdkVersion 21; targetSdkVersion 27 }""")
        assertNotEquals(0, code)
        assertTrue(output, output.contains('require valid compileSdkVersion'))

        (code, output) = run(DEFAULT_CONFIG)
        assertNotEquals(0, code)
        assertTrue(output, output.contains('require baseModule path [jet.baseModule.path]'))
    }

    @Test
    void existingApiBuildFileIsKept() {
        File buildFile = new File(folder.root, 'build/api/build.gradle')
        buildFile.parentFile.mkdirs()
        // The plugin must keep this file unchanged but still create the manifest beside it.
        buildFile.text = "apply plugin: 'com.android.library'\next.kept = true\n"
        def (int code, String output) = run("""
    baseModule { path ':base' }
$DEFAULT_CONFIG""")
        assertEquals(output, 0, code)
        assertEquals("apply plugin: 'com.android.library'\next.kept = true\n", buildFile.text)
        assertTrue(new File(folder.root, 'build/api/src/main/AndroidManifest.xml').isFile())
    }

    @Test
    @CompileStatic
    void typedActionsGetTheirOwnModule() {
        // Under CompileStatic these calls must resolve to the Action overloads with typed module
        // parameters.
        JetExtension jet = new JetExtension()
        jet.apiModule(new Action<ApiModule>() { void execute(ApiModule module) { module.javaSource('src/contract/java') } })
        jet.baseModule(new Action<BaseModule>() { void execute(BaseModule module) { module.path(':base') } })
        assertEquals('src/contract/java', jet.apiModule.javaSource)
        assertEquals(':base', jet.baseModule.path)
    }
}
