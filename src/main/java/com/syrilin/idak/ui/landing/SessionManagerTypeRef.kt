package com.syrilin.idak.ui.landing

import com.syrilin.idak.common.SessionManager
import org.kodein.di.TypeReference

/**
 * Kodein type token for looking up the SessionManager dependency by its full type.
 */
class SessionManagerTypeRef : TypeReference<SessionManager>()
