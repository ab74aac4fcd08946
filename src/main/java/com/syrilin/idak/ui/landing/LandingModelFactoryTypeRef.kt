package com.syrilin.idak.ui.landing

import org.kodein.di.TypeReference

/**
 * Kodein type token for looking up the LandingModelFactory dependency by its full type.
 */
class LandingModelFactoryTypeRef : TypeReference<LandingModelFactory>()
