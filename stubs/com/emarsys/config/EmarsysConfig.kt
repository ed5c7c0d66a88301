// Stand-in for EmarsysConfig of the Emarsys CRM SDK, which no registry serves.
package com.emarsys.config

import android.app.Application

class EmarsysConfig private constructor(val application: Application?, val applicationCode: String?) {
    class Builder {
        private var application: Application? = null
        private var applicationCode: String? = null

        fun application(application: Application?): Builder = apply { this.application = application }

        fun applicationCode(applicationCode: String?): Builder = apply { this.applicationCode = applicationCode }

        fun build(): EmarsysConfig = EmarsysConfig(application, applicationCode)
    }
}
