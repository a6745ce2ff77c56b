/*
 * Holds a base-module path and project filter, each set by a same-named DSL method.
 */
package xyz.norbenex.jet.gradle

class BaseModule {
    String path

    ProjectFilter projectFilter

    void path(String path) {
        this.path = path
    }

    void projectFilter(ProjectFilter filter) {
        this.projectFilter = filter
    }

}
