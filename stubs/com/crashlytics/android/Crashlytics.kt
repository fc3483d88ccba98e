// Stand-in for the legacy Crashlytics kit, which no registry serves: a kit handed to Fabric.with.
package com.crashlytics.android

class Crashlytics
