package com.syrilin.idak.model

/**
 * The server's record of an uploaded bank slip; the app reads none of its fields.
 */
class BankSlipRequest
