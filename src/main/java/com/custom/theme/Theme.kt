package com.custom.theme

/**
 * One theme of the catalogue: its title, its app's package and the URL of its cover image.
 */
class Theme(val title: String, val pack: String, val cover: String)
