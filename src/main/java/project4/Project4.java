/*
 * Plays a timed animation set to a music track. init loads the sphere images, builds the pod as a
 * three-sphere composite and starts the sound. On each frame, update_game_state advances a tick
 * counter and passes the played fraction to update_interval. That method checks the tick against a
 * series of ranges and, per range, grows, spins, shrinks and launches the pod, moves the ground
 * line and fades the background and overlay colors, with update_ship rebuilding the pod image from
 * a cosine of a fraction. redraw paints whatever state those steps left in the fields, and
 * key_typed lets the user pause, step the tick and change the volume.
 */
package project4;

import java.util.Random;

import pwgk.gk;
import pwgk.gkApp;
import pwgk.gkCoord;
import pwgk.gkFont;
import pwgk.gkGfx;
import pwgk.gkImage;
import pwgk.gkInput;
import pwgk.gkSound;

public class Project4 extends gkApp
{
    // global variables
    private static Random               rand          = new Random( );
    
    // image variables
    private gkImage                     draw_obj;
    /**
     * Rebuilt from scratch by every update_ship call; ShipImg is the flattened image made from it,
     * and draw_obj points at that image.
     */
    private gkImage.Composite           Ship;
    private gkImage.Composite           flower;
    private gkImage                     Sphere;
    private gkImage                     Sphere2;
    private gkImage                     Sphere3;
    private gkImage                     ShipImg;
    private boolean                     invert_flg = false;
    private gkImage                     ground;
    /**
     * Replaced with a new gkCoord in the shrink and launch phases, while scale below is changed in
     * place through its mutator; scale starts at 0, so the pod stays invisible until the growth
     * phase.
     */
    private gkCoord                     draw_pos;
    private gkCoord                     scale;
    private gkCoord                     center;
    
    private int                         redc;
    private int                         greenc;
    private int                         bluec;
    private int                         alphac;
    /**
     * Packed ARGB ints with alpha in the top byte; the green and blue bytes of sky, 0x97, equal
     * 151, the starting value of the fade to black.
     */
    private int                         black = 0xff000000;
    private int                         sky = 0xff009797;
    private int                         sun = 0xffffff00;
    private int                         background = 0xff009797;
    private int                         ground_color = 0xff86ff86;
    
    private double                      xscale;
    private double                      yscale;
    private double                      rotation;
    
    private boolean                     image = true;
    
    /**
     * Ground rectangle; both phases that move it keep gnd_y + gnd_h at 600, so only the top edge
     * moves.
     */
    private int                         gnd_x;
    private int                         gnd_y;
    private int                         gnd_w;
    private int                         gnd_h;
    
    /**
     * Drawn over the ship in redraw; stays zero-sized until the sun phase stretches it to 800 by
     * 600.
     */
    private int                         overlay_x;
    private int                         overlay_y;
    private int                         overlay_w;
    private int                         overlay_h;
    
    /**
     * Together with by0..by2, these are the control points of the launch curve; the start point
     * (150,450) is exactly where the shrink phase leaves the pod.
     */
    private int                         bx0;
    private int                         bx1;
    private int                         bx2;
    
    private int                         by0;
    private int                         by1;
    private int                         by2;
    
    /**
     * Top of the credits block; 600 keeps it below the area the overlay covers until the credits
     * phase scrolls it up.
     */
    private int                         credy;
    
    private double                      t;
    private double                      x;
    private double                      y;

    // music library
    private gkSound                     Osmosis;
    
    // music syncronization
    // normalized_len is the total length of the show in ticks
    private double                      normalized_len = 12300;
    
    // fraction of the show played so far
    private double                      play_intvl = 0;
    
    // the animation tick
    private int                         tick = 0;
    
    // pod and playback control
    private int                         pod_pos = 80;
    /**
     * While true, update_game_state stops advancing tick, so only the stepping keys change it.
     */
    private boolean                     halt = false;
    private int                         move_factor;
    
    /**
     * Set to tick-480 during stabilization and then left at its last value, 2399 in uninterrupted
     * play, which the later divisor 2415-pod_rotation_spd turns into 16.
     */
    private int                         pod_rotation_spd;
    
    // system font
    private gkFont                      systemfnt;
    
    private int                         msg = 0;
    
    // load resources and set up the scene
    public void init( )
    {
        // create pod body and base
        Sphere = new gkImage("/res/sphere.png");
        Sphere.set_handle( 5 );
        
        Sphere2 = new gkImage("/res/sphere2.png");
        Sphere2.set_handle( 5 );
        
        Sphere3 = new gkImage("/res/sphere3.png");
        Sphere3.set_handle( 5 );
        
        // create spheres for use in composite image
        Ship = new gkImage.Composite(256,256);

        // Outer spheres at 128-80 = 48 and 128+80 = 208, the same layout update_ship gives for
        // fraction 0.
        Ship.draw(Sphere2, 176, 128-pod_pos );
        Ship.draw(Sphere3, 128, 128 );
        Ship.draw(Sphere2, 176, 128+pod_pos );
        
        ShipImg = new gkImage(Ship.to_image());

        gnd_x = 0;
        gnd_y = 250;
        gnd_w = 800;
        gnd_h = 350;
        
        overlay_x = 0;
        overlay_y = 0;
        overlay_w = 0;
        overlay_h = 0;
        
        // load sound file
        boolean memsample = true;
        // Started here, when tick is still 0; set_repeat(false) lets the track play once.
        Osmosis = new gkSound("/res/Osmosis.WAV", memsample);
        Osmosis.set_repeat( false );
        
        Osmosis.play( 1.0 );
        
        center = new gkCoord( 400.00, 300.00 );
        
        bx0 = 150;
        by0 = 450;
        
        bx1 = 100;
        by1 = 100;
        
        bx2 = 650;
        by2 = 150;    
              
        
        xscale = 0.0;
        yscale = 0.0;
        scale = new gkCoord( xscale, yscale );
        
        // Launch turns the pod from this angle to π.
        rotation = Math.PI/2;
        
        draw_pos = new gkCoord( 300.00, 300.00 );
        draw_obj = ShipImg;
        
        pod_rotation_spd = 0;
        
        alphac = 0;
        
        credy = 600;
        
        // set window title and create system font
        gk.set_window_title( "CS 499-2 Project 4 'Into the Sun' by Dana Reyes" );
        // Font for the tick counter and the credits, separate from gk.sys_font.
        systemfnt = new gkFont( "/res/font_system16.png", false );
    }
    /**
     * Same string that init passes to set_window_title.
     */
    public String              get_title()              { return "CS 499-2 Project 4 'Into the Sun' by Dana Reyes"; }
    
    public void update_game_state()
    {
        // Stepping keys set halt and change tick directly, so automatic advance must be skipped
        // while halted.
        if( halt != true )
            ++tick;
        
        // fraction of the show played so far
        play_intvl = tick/normalized_len;
        
        // Because interval is tick/normalized_len, every test against N/normalized_len amounts to
        // comparing tick with N; tick 3000, for example, falls in the 2880–3120 shrink range. This
        // call must come before set_radians, since update_ship may replace draw_obj.
        update_interval( play_intvl );
        
        // update other world elements 
        draw_obj.set_radians(rotation);
    }
       
    // control pod according to song progression
    public void update_interval( double interval )
    {
        // grow the pod to full size and lower the ground line
        if( interval < 480/normalized_len )
        {
            // Scale rises from 0 to 1 over ticks 0–480; at tick 240 it is 0.5.
            scale.get_mutator().set( tick/480.00, tick/480.00 );
            // Moves the top of the ground down 100 pixels; at tick 240, gnd_y is 300 and gnd_h is
            // 300, keeping the bottom at 600.
            gnd_y = 250 + (int)(tick*100/480.00);
            gnd_h = 350 - (int)(tick*100/480.00);
        }
            
        // allow rotation of spacecraft pod to stabilize
        if( (interval >= 480/normalized_len) && (interval < 2880/normalized_len) )
        {
            // The divisor 2600-(tick-480) shrinks as tick grows, so the remainder wraps more
            // often. At tick 1480 the divisor is 1600 and the fraction is 0.625; at tick 1781 the
            // divisor is 1299, the remainder is 2 and the fraction drops near 0. At tick 2879 the
            // divisor is still 201.
            pod_rotation_spd = tick - 480;
            update_ship( ( (tick-480) % ( 2600-pod_rotation_spd ) )/ (double)( 2600-pod_rotation_spd ) );
        }
        
        // shrink pod
        if( (interval >= 2880/normalized_len) && (interval < 3120/normalized_len) )
        {
            // Dividing by 480 over a 240-tick range takes the scale from 1 only down to 0.5.
            scale.get_mutator().set( 1-((tick-2880)/480.00), 1-((tick-2880)/480.00) );
            // At tick 3120 this reaches (150,450), the launch curve's start point.
            draw_pos = new gkCoord(300-300*((tick-2880)/480.00), 300+300*((tick-2880)/480.00));
        }
        
        // drain water
        if( (interval >= 3120/normalized_len) && (interval < 3720/normalized_len) )
        {
            // These ifs are independent, so this range overlaps the launch range. The ground top
            // goes from 350 to 600 and its height to 0 over 600 ticks, leaving no ground by tick
            // 3720.
            gnd_y = 350 + (int)( (tick-3120)*250 / 600.00 );
            gnd_h = 250 - (int)( (tick-3120)*250 / 600.00 );
        }
        
        // launch pod along a quadratic bezier curve
        if( (interval >= 3120/normalized_len) && (interval < 4920/normalized_len) )
        {
            // t runs from 0 to 1 over ticks 3120–4920.
            t = (tick-3120)/1800.00;
            
            // At t = 0.5, x = 0.25*150 + 0.5*100 + 0.25*650 = 250 and y = 0.25*450 + 0.5*100 +
            // 0.25*150 = 200.
            x = (1-t)*(1-t)*bx0 + 2*t*(1-t)*bx1 + t*t*bx2;
            y = (1-t)*(1-t)*by0 + 2*t*(1-t)*by1 + t*t*by2;
            
            draw_pos = new gkCoord((int)x, (int)y);
            
            
            // Turns the pod a quarter turn, from π/2 to π, over the launch.
            rotation = Math.PI/2 + Math.PI*t/2;
        }
        
        // background fades to black
        if( (interval >= 3720/normalized_len) && (interval < 4920/normalized_len) )
        {
            redc = 0;
            // Green and blue fall from 151 to 0 over 1200 ticks; at tick 4320, 151 - (int)75.5 =
            // 76.
            greenc = 151 - (int)( 151.00*((tick-3720)/1200.00) );
            bluec = 151 - (int)( 151.00*((tick-3720)/1200.00) );
            
            background = gkGfx.rgb(redc,greenc,bluec,0xff);
        }
        
        // background fades from black to yellow
        if( (interval >= 4920/normalized_len) && (interval < 7320/normalized_len) )
        {
            // Zeroing the overlay on every tick here hides it again if the user steps back from
            // the sun phase.
            overlay_w = 0;
            overlay_h = 0;
            
            // Red and green rise together from 0 to 255 over 2400 ticks, so black turns yellow; at
            // tick 6120 both are (int)127.5 = 127.
            redc = (int)( 255.00*((tick-4920)/2400.00) );
            greenc = (int)( 255.00*((tick-4920)/2400.00) );
            bluec = 0;
            
            background = gkGfx.rgb(redc,greenc,bluec,0xff);
        }
        
        // display sun screen
        if( (interval >= 7320/normalized_len) && (interval < 9720/normalized_len) )
        {
            background = sun + (int)(255.00*((tick-7320)/2400.00));
            
            overlay_x = 0;
            overlay_y = 0;
            overlay_w = 800;
            overlay_h = 600;
            
            // Alpha rises from 0 to 255 over 2400 ticks. The full-window overlay is painted with
            // ground_color after the ship, so white fades in over everything except the text drawn
            // later.
            ground_color = gkGfx.rgb(255,255,255,(int)( 255.00*((tick-7320)/2400.00) ));
        }
        
        // scroll credits
        if( (interval >= 9720/normalized_len) && (interval < 12300/normalized_len) )
        {
            // credy falls from 600 to 0 over 2580 ticks, reaching 300 at tick 11010; this phase
            // ends at normalized_len.
            credy = 600 - (int)( 600.00*((tick-9720)/2580.00) );
        }
        
        // correct pod rotation speed
        if( interval >= 2880/normalized_len )
        {
            // Runs on every tick from 2880 on, with the divisor fixed by the last stabilization
            // value of pod_rotation_spd.
            update_ship( ( (tick-480) % ( 2415-pod_rotation_spd ) )/ (double)( 2415-pod_rotation_spd ) );
        }
    }
    
    public void update_ship( double fraction )
    {
        // pos = center-point - amplitude*cos( frequency*(PI)*stage_introduction )
        pod_pos = (int)( 128.00 - 80.00*Math.cos( fraction*(Math.PI) ) );
        
        // update ship image
        Ship = new gkImage.Composite(256,256);

        // The outer spheres sit at pod_pos and 256-pod_pos, mirrored about the middle sphere at
        // 128, so they close in and spread out together.
        Ship.draw(Sphere2, 176, pod_pos );
        Ship.draw(Sphere3, 128, 128 );
        Ship.draw(Sphere2, 176, 256-pod_pos );
        
        // A new image on every call, so update_game_state has to reapply the rotation afterwards.
        ShipImg = new gkImage(Ship.to_image());
        
        // show the rebuilt ship
        draw_obj = ShipImg;
    }
    
    /**
     * Paint order matters: background, ground, ship, then the overlay over them, and the text last
     * so it stays visible over the overlay.
     */
    public void redraw()
    {   
        // background - sky
        gk.gfx.cls( background );
        
        // ground - land and water
        gk.gfx.quad_fill( gnd_x, gnd_y, gnd_x + gnd_w, gnd_y, gnd_x + gnd_w, gnd_y + gnd_h, gnd_x, gnd_y + gnd_h, ground_color );
        
        // draw the ship
        if( image == true )
        {
            // At scale 0, before growth starts, this draws nothing visible.
            draw_obj.draw_scale( draw_pos, scale );
        }

        // draw overlay
        gk.gfx.quad_fill( overlay_x, overlay_y, overlay_x + overlay_w, overlay_y, overlay_x + overlay_w, overlay_y + overlay_h, overlay_x, overlay_y + overlay_h, ground_color );
        
        // Drawn before set_color, so the tick counter uses whatever color the font already holds.
        systemfnt.draw( " " + tick, 750, 585 );
        
        // displays credits
        systemfnt.set_color( sky );
        // Each credit line sits at a fixed offset below credy, so the whole block scrolls as credy
        // changes.
        systemfnt.draw_center( "Credits", 400, credy+10);
        systemfnt.draw_center( "Music:   Osmosis by Liquid Tension Experiment", 400, credy+70);
        systemfnt.draw_center( "Game Engine:  Plasma Core by Lee Marsh, et. al.", 400, credy+110);
        systemfnt.draw_center( "Alien Spaceship Design:  Area 51", 400, credy+150);
        systemfnt.draw_center( "Programmed on Alienware systems with Windows XP", 400, credy+210);
        systemfnt.draw_center( "No little green men were harmed in the making of this video.", 400, credy+310);
    }
    
    /**
     * Only restores draw_obj to the latest ShipImg and sets the image flag.
     */
    public void mouse_clicked( gkInput.Event event )
    {
        draw_obj = ShipImg;
        image = true;
    }
    
    // pod control using single key press
    public void key_typed( gkInput.Event keyEvent )
    {
        // The tests form an else-if chain, so each event acts on only the first listed key found
        // pressed.
        gkInput input = gk.input;
        
        // volume up
        if( input.key_pressed( 13 ) || input.key_pressed( 78 ) )
        {
            // Checking 0.99 before adding 0.01 keeps the volume at about 1.0 at most; the check
            // below keeps it from going below about 0.
            if( Osmosis.volume <= 0.99 )
                Osmosis.set_volume(Osmosis.volume + 0.01);
        }

        // volume down
        else if( input.key_pressed( 12 ) || input.key_pressed( 74 ) )
        {
            if( Osmosis.volume >= 0.01 )
                Osmosis.set_volume(Osmosis.volume - 0.01);
        }
            
        // resume playback
        else if( input.key_pressed( 19 ) )
        {
            // Clears halt so automatic ticking resumes from wherever stepping left tick.
            halt = false;
            move_factor = 0;
        }
        
        // move forward
        else if( input.key_pressed( 205 ) || input.key_pressed( 52 ) )
        {
            // halt is set so the tick stays where this step put it.
            halt = true;
            move_factor = 1;
            
            tick += move_factor;
        }
        
        // move backward        
        else if( input.key_pressed( 203 ) || input.key_pressed( 51 ) )
        {
            halt = true;
            move_factor = -1;
            
            tick += move_factor;
        }
        
        
        // move forward more
        else if( input.key_pressed( 32 ) )
        {
            halt = true;
            move_factor = 5;
            
            tick += move_factor;
        }
        
        
        // move backward more
        else if( input.key_pressed( 30 ) )
        {
            halt = true;
            move_factor = -5;
            
            tick += move_factor;
        }
        
        // exit
        else if( input.key_pressed( 1 ) )
        {
            // end_program is native to gkApp.
            end_program();
        }
    }
}
