/*
 * Runs the app for a person at a terminal inside one Robolectric test. The server, the contacts
 * provider and the granted permissions are set up first, and then AppHost launches the launcher
 * activity. Each line read from standard input becomes one command on the host, followed by a
 * settle and a printout of the screen, any toast and any intents sent outside the app. main runs
 * the class through JUnitCore so a plain JVM entry point can start it, and the run's result
 * becomes the exit code.
 */
package com.brirotra.connect.app

import android.Manifest
import android.provider.ContactsContract
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, not a test: stubs/server, then App and the manifest's launcher activity under
 * Robolectric. It prints each screen it reaches and reads a user's commands from standard input:
 * type ID TEXT, tap ID-OR-TEXT, hold ID-OR-TEXT (a long press), pick ID ROW, back,
 * contact NAME NUMBER (the phone's contacts), answer FILE-OR-NAME (the last picker),
 * location LAT LON (the phone's fix), voice FILE (a voice note on Mic), restart, wait MS, show, quit.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun run() {
        // The order is server, contacts provider, permissions, then launch, so the first screen
        // already sees all three.
        AppHost.startServer()
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        // The user allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = AppHost().launch()
        print(host.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            // The limit of 3 keeps everything after the second word together: "type edit_message
            // hi there" gives ["type", "edit_message", "hi there"]. An empty line gives [""],
            // which falls to the "show" branch, and end of input breaks the loop.
            val words = (input.readLine() ?: break).trim().split(" ", limit = 3)
            // Rejoins every word after the command, so "tap Press me" taps "Press me".
            val rest = words.drop(1).joinToString(" ")
            try {
                // Missing arguments or bad numbers throw here and are reported by the catch below,
                // and the loop goes on. "type ID" with no text types an empty string.
                when (words[0]) {
                    "type" -> host.type(words[1], words.getOrElse(2) { "" })
                    "tap" -> host.tap(rest)
                    "hold" -> host.hold(rest)
                    "pick" -> host.pick(words[1], words[2].toInt())
                    "back" -> host.back()
                    "contact" -> PhoneBook.add(words[1], words[2])
                    "answer" -> host.answer(rest)
                    "location" -> host.location(words[1].toDouble(), words[2].toDouble())
                    "voice" -> host.voice(rest)
                    "restart" -> host.restart()
                    "wait" -> host.settle(words[1].toLong())
                    "quit" -> break
                    "show", "" -> {}
                    else -> println("commands: type ID TEXT, tap ID-OR-TEXT, hold ID-OR-TEXT, pick ID ROW, back, contact NAME NUMBER, " +
                        "answer FILE-OR-NAME, location LAT LON, voice FILE, restart, wait MS, show, quit")
                }
                // One second of settling lets posted and background work finish before the screen
                // is printed.
                host.settle(1000)
            } catch (e: Throwable) {
                // Only the first line of the message is printed, so a multi-line error stays on
                // one line.
                println("! ${e.message?.lines()?.first()}")
            }
            host.toast()?.let { println("toast: $it") }
            // Intents sent outside the app since the last command are printed once and then
            // cleared.
            host.external.forEach { println("opens: $it") }
            host.external.clear()
            print(host.screen())
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // The exit code is 0 only when the test run succeeded and 1 otherwise.
            System.exit(if (JUnitCore.runClasses(AppStart::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
