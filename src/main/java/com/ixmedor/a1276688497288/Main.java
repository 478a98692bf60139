package com.ixmedor.a1276688497288;

import com.dorbezo.dorbezo.DorbeZo;

/**
 * Launcher entry point; all behaviour comes from DorbeZo.
 */
public class Main extends DorbeZo {
}
