/*
 * Kodein type token for the ListingRepo interface rather than an implementation class.
 */
package com.syrilin.idak

import com.syrilin.idak.repository.ListingRepo
import org.kodein.di.TypeReference

class ListingRepoRef : TypeReference<ListingRepo>()
