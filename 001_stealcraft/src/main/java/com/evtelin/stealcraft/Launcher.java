/*
 * Builds a Minecraft instance, optionally sets its session from command-line arguments, and runs
 * it on a new thread.
 */
package com.evtelin.stealcraft;

import com.mojang.minecraft.Minecraft;
import com.mojang.minecraft.SessionData;

import java.awt.Canvas;

public class Launcher {
	public static void main(String[] args) {

        Minecraft sc = createMinecraft(null);
		// With fewer than two arguments, no session is assigned here.
		if(args.length > 1)
		{
			sc.session = new SessionData(args[0], args[1]);
		}
		
        (new Thread(sc)).start();
    }

    private static Minecraft createMinecraft(Canvas canvas) {
        return new Minecraft(canvas, 1200, 700, false);
    }
}
