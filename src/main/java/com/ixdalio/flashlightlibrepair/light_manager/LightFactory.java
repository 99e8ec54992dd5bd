package com.ixdalio.flashlightlibrepair.light_manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixdalio.flashlightlibrepair.lights.AbstractLight;
import com.ixdalio.flashlightlibrepair.lights.AutoFocusOffLight;
import com.ixdalio.flashlightlibrepair.lights.GalaxyAceLight;
import com.ixdalio.flashlightlibrepair.lights.GalaxyTabLight;
import com.ixdalio.flashlightlibrepair.lights.HTCLight;
import com.ixdalio.flashlightlibrepair.lights.ModeOnCallbackLight;
import com.ixdalio.flashlightlibrepair.lights.ModeOnLight;
import com.ixdalio.flashlightlibrepair.lights.OldRobertoLight;
import com.ixdalio.flashlightlibrepair.lights.ReflectionLight;
import com.ixdalio.flashlightlibrepair.lights.SLightWithCallbackLight;
import com.ixdalio.flashlightlibrepair.lights.StandardLight;
import com.ixdalio.flashlightlibrepair.lights_marshmallow.StandardLightMarshmallow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

/**
 * Generates and provides the correct package of lights according to version Android
 *
 */
public class LightFactory
{
    /**
     * Each prefix ends with a dot so that a simple class name can be appended directly.
     */
    private final String packageLegacy="com.ixdalio.flashlightlibrepair.lights.";
    private final String packageNameHoneycomb="com.ixdalio.flashlightlibrepair.lights_honeycomb.";
    private final String packageNameLollipop="com.ixdalio.flashlightlibrepair.lights_lollipop.";
    private final String packageNameMarshmallow="com.ixdalio.flashlightlibrepair.lights_marshmallow.";
    private Context context;


    public LightFactory(Context context)
    {
        this.context=context;
    }

    /**
     * Creates the chosen light in the repair process select, its name is saved in the shared preferences and is used to instantiate the following light.
     *
     * @return the light selected; a StandardLight if the saved name matches no class, null if the light could not be instantiated.
     */
    public final AbstractLight createSelectedLight() {

        AbstractLight light=null;
        SharedPreferences preferences=context.getSharedPreferences("Lights",Context.MODE_PRIVATE);
        // "OldRobertoLight" is used when no light has been saved yet.
        String className=preferences.getString("class_name_light","OldRobertoLight");
        try
        {
            Class<?> lClass=getClassFromSimpleName(className);
            // A saved name that resolves to no class falls back to StandardLight.
            if (lClass==null) lClass=getClassFromSimpleName("StandardLight");
            light= (AbstractLight) lClass.getConstructor().newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        LogC.d("We return a light of type: "+(light==null ? null : light.getClass()));
        return light;
    }

    public final void setSelectedLight(String className)
    {
        SharedPreferences preferences=context.getSharedPreferences("Lights",Context.MODE_PRIVATE);
        // commit writes synchronously, so the name is stored before this method returns.
        preferences.edit().putString("class_name_light",className).commit();
    }

    /**
     * Returns all the lights that are implemented in the package.
     * The order is shuffled; on Marshmallow and later StandardLightMarshmallow is always put first.
     * @return an ArrayList containing all the lights that are implemented in the package.
     */
    public final ArrayList<AbstractLight> getLocalClassesFromPackage(){
        ArrayList<AbstractLight> arrayClasses=new ArrayList<AbstractLight>(0);
        arrayClasses.add(new AutoFocusOffLight());
        arrayClasses.add(new GalaxyAceLight());
        arrayClasses.add(new GalaxyTabLight());
        arrayClasses.add(new HTCLight());
        arrayClasses.add(new ModeOnCallbackLight());
        arrayClasses.add(new ModeOnLight());
        arrayClasses.add(new OldRobertoLight());
        arrayClasses.add(new ReflectionLight());
        arrayClasses.add(new StandardLight());
        arrayClasses.add(new SLightWithCallbackLight());

        // A new Random is used on every call, so the order differs between calls.
        Collections.shuffle(arrayClasses,new Random());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Inserted after the shuffle so it always stays at index 0.
            arrayClasses.add(0,new StandardLightMarshmallow());
        }
        return arrayClasses;
    }

        /**
         * Creates the list of the AbstractLight from an Iterator containing the name of the classes (SimpleName without package path)
         * @param iterator the simple names of the light classes
         * @return a list of the lights that could be instantiated
         */

        public ArrayList<AbstractLight> createLightArrayFromNames(Iterator<String> iterator){
            // Names that resolve to no class, have no public no-argument constructor, or are not
            // an AbstractLight are skipped. Order follows the iterator, and a repeated name gives
            // a separate instance.
            ArrayList<AbstractLight> lightsToTest=new  ArrayList<AbstractLight>();
            while (iterator.hasNext()){
                String name=iterator.next();
                Class<?> lClass=getClassFromSimpleName(name);
                if (lClass!=null){
                    try{
                        Object light=lClass.getConstructor().newInstance();
                        if (light instanceof AbstractLight) lightsToTest.add((AbstractLight)light);
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        return lightsToTest;
    }

    /**
     * Packages are tried in order: legacy, then Honeycomb, Lollipop and Marshmallow, each only at
     * or above its SDK level. The last package that has the name wins; for example, on API 23 a
     * name found in both the legacy and Marshmallow packages resolves to the Marshmallow class.
     * Returns null if no package has it.
     */
    private Class<?> getClassFromSimpleName(String className)
    {
        Class<?> lClass=null;

        try {
            lClass=Class.forName(packageLegacy+className);
        } catch (ClassNotFoundException e) { }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            try {
                lClass=Class.forName(packageNameHoneycomb+className);
            } catch (ClassNotFoundException e) {  }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try {
                lClass=Class.forName(packageNameLollipop+className);
            } catch (ClassNotFoundException e) { }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            try {
                lClass=Class.forName(packageNameMarshmallow+className);
            } catch (ClassNotFoundException e) { }
        }
        return lClass;
    }

}
