/*
 * Holds one question and its answer, both optional for missing fields.
 */
package com.syrilin.idak.model

data class FaqModel(var question: String? = null, var answer: String? = null)
