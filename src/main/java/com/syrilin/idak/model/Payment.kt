package com.syrilin.idak.model

/**
 * The server's record of a completed payment; the app reads none of its fields.
 */
class Payment
