/*
 * Holds app entries, each a name, icon, description and package name as strings, in two static
 * lists that all callers share, one being the exit list. Callers fill AdData objects through
 * setters and add them to a list fetched by a getter, or replace a whole list with a setter.
 */
package com.zenratia.real.drum.hologram;

import java.util.ArrayList;

public class  linkclass {

        public static class  AdData
        {

            /**
             * The getter returns this same list object, so anything added through it is seen by
             * every other reader.
             */
            public static ArrayList<AdData> arrAdData = new ArrayList<>();
            public static ArrayList<AdData> arrAdDataExit= new ArrayList<>();
            public static ArrayList<AdData> getArrAdData() {
                return arrAdData;
            }

            /**
             * Swaps the reference instead of copying elements, so a list fetched earlier keeps its
             * old contents.
             */
            public static void setArrAdData(ArrayList<AdData> arrAdData) {
                linkclass.AdData.arrAdData = arrAdData;
            }

            String app_name;
            String app_icon;
            String app_desc;
            String  package_name;


            public static void setArrAdDataExit(ArrayList<AdData> arrAdDataExit) {
                linkclass.AdData.arrAdDataExit = arrAdDataExit;
            }
            public static ArrayList<AdData> getArrAdDataExit() {
                return arrAdDataExit;
            }
            /**
             * Fields start as empty strings, not null, so getters on an unfilled entry return
             * empty text.
             */
            public AdData() {
                app_name = "";
                app_icon="";
                app_desc = "";
                 package_name="";

            }

            public String getApp_name() {
                return app_name;
            }

            public String getApp_icon() {
                return app_icon;
            }

            public String getApp_desc() {
                return app_desc;
            }

            public String getPackage_name() {
                return package_name;
            }



            /**
             * Setters store the value as given, null included.
             */
            public  void setPackage_name(String package_name) {
                this.package_name = package_name;
            }

            public  void setApp_name(String app_name) {
                this.app_name = app_name;
            }

            public  void setApp_icon(String app_icon) {
                this.app_icon = app_icon;
            }

            public  void setApp_desc(String app_desc) {
                this.app_desc = app_desc;
            }


        }

}
