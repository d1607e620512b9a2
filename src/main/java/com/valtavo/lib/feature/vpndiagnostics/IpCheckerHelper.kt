package com.valtavo.lib.feature.vpndiagnostics

/** Helper held by [WebRtcCheckFragment]; the check itself runs in the fragment's probe page. */
class IpCheckerHelper
