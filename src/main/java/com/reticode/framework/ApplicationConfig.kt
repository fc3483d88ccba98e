package com.reticode.framework

import android.app.Application

/**
 * Base application class that apps built on the framework extend.
 */
open class ApplicationConfig : Application()
