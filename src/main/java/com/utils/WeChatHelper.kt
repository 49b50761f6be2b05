package com.utils

// Does nothing.
fun Any.run() {

}
