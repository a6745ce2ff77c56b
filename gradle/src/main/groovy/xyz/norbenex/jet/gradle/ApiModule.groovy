/*
 * Holds API-module settings for the build DSL. Each field has a same-named setter method, so a
 * configuration block can assign it by calling name(value).
 */
package xyz.norbenex.jet.gradle

class ApiModule {
    String name = 'api'
    File projectDir
    /**
     * Defaults to a closure that only returns null.
     */
    Closure dependencies = {
        null
    }

    String javaSource = 'src/api/java'
    String resSource = 'src/api/res'

    ProjectFilter projectFilter

    void name(String name) {
        this.name = name
    }

    void projectDir(File file) {
        this.projectDir = file
    }

    void dependencies(Closure closure) {
        this.dependencies = closure
    }

    void projectFilter(ProjectFilter filter) {
        this.projectFilter = filter
    }

    void javaSource(String str) {
        this.javaSource = str
    }

    void resSource(String str) {
        this.resSource = str
    }
}
