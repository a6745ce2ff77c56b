/*
 * Top-level settings object: it eagerly creates one ApiModule, BaseModule and DefaultConfig and
 * passes them to Action blocks, so repeated blocks edit the same instance.
 */
package xyz.norbenex.jet.gradle

import org.gradle.api.Action

class JetExtension {
    ApiModule apiModule = new ApiModule()

    BaseModule baseModule = new BaseModule()

    DefaultConfig defaultConfig = new DefaultConfig()

    /**
     * Null until resourcePrefix is called.
     */
    ResourcePrefix resourcePrefix

    void apiModule(Action<ApiModule> action) {
        action.execute(apiModule)
    }

    void baseModule(Action<BaseModule> action) {
        action.execute(baseModule)
    }

    void defaultConfig(Action<DefaultConfig> action) {
        action.execute(defaultConfig)
    }

    // 资源文件前缀
    void resourcePrefix(ResourcePrefix resourcePrefix) {
        this.resourcePrefix = resourcePrefix
    }
}
