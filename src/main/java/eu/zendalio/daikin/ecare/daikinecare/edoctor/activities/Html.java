/*
 * Holds two complete HTML pages as static strings. Each page carries its own inline CSS and a
 * script that defines testEcho, which hands a string to window.JSInterface.goToPage so the page
 * can signal whatever host object is exposed under that name. Nothing in this class reads or
 * builds on the strings. They are plain public static fields that are not final, so any code can
 * reassign them. Test renders one numbered step of a measuring procedure, while TestSnippet shows
 * tab groups and a section that a link toggles open and shut.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor.activities;

/**
 * Has only static members, so the pages are read as Html.Test and Html.TestSnippet without
 * creating an instance. The two pages share no CSS or script; each is a separate document with its
 * own head and can be loaded alone.
 */
public class Html {
    /**
     * Lays out one numbered step. The label sits absolutely at left 20px in a 40px column, and the
     * heading, image, paragraph and grid take a 60px left margin so the number stays in that
     * gutter. Each .cell reserves 40px of right padding for the absolutely placed a.small arrow,
     * which is 40px wide; at 480px and below both shrink to 30px together. The image width
     * calc(100vw - 40px), capped at 360px, gives 280px on a 320px screen. The .row rule lists
     * prefixed display values in sequence so a browser keeps the last one it understands. The
     * script's testEcho sends the fixed JSON object {topicId:'test-topic', action:'goBack'}.
     */
    public static String Test =
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n" +
                    "<html>\n" +
                    "\n" +
                    "<head>\n" +
                    "    <title>My first e-doctor template</title>\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                    "    <style type=\"text/css\">\n" +
                    "        *,\n" +
                    "        :after,\n" +
                    "        :before {\n" +
                    "            box-sizing: border-box;\n" +
                    "        }\n" +
                    "        \n" +
                    "        body {\n" +
                    "            padding: 0;\n" +
                    "            margin: 0;\n" +
                    "            background-color: white;\n" +
                    "            background-image: url('http://assets.example/edoctor/ruler.png');\n" +
                    "            background-size: 1450px 18px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        section {\n" +
                    "            background-color: white;\n" +
                    "            padding: 16px 20px;\n" +
                    "            margin: 20px 0;\n" +
                    "            font-family: helvetica, arial, sans-serif;\n" +
                    "            position: relative;\n" +
                    "            color: #2f3c49;\n" +
                    "            font-size: 15px;\n" +
                    "            width: 100%;\n" +
                    "        }\n" +
                    "        \n" +
                    "        section>label {\n" +
                    "            font-size: 24px;\n" +
                    "            color: #00a0e3;\n" +
                    "            font-weight: bold;\n" +
                    "            width: 40px;\n" +
                    "            position: absolute;\n" +
                    "            left: 20px;\n" +
                    "            top: 20px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        section>h1,\n" +
                    "        section>img,\n" +
                    "        section>p,\n" +
                    "        section>.grid {\n" +
                    "            margin: 14px 10px 12px 60px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        section>h1 {\n" +
                    "            margin-top: 10px;\n" +
                    "            font-size: 15px;\n" +
                    "        }\n" +
                    "        \n" +
                    "        section>img {\n" +
                    "            max-width: 360px;\n" +
                    "            width: calc(100VW - 40px);\n" +
                    "        }\n" +
                    "        \n" +
                    "        .grid {\n" +
                    "            display: flex;\n" +
                    "            flex-direction: column;\n" +
                    "            font-size: 15px;\n" +
                    "            line-height: 1.4;\n" +
                    "            justify-content: space-between;\n" +
                    "            border: 1px solid #edeeef;\n" +
                    "        }\n" +
                    "        \n" +
                    "        .row {\n" +
                    "            display: -webkit-box;\n" +
                    "            display: -moz-box;\n" +
                    "            display: box;\n" +
                    "            display: -webkit-flex;\n" +
                    "            display: -moz-flex;\n" +
                    "            display: -ms-flexbox;\n" +
                    "            display: flex;\n" +
                    "            -webkit-flex-flow: row nowrap;\n" +
                    "            -moz-flex-flow: row nowrap;\n" +
                    "            flex-flow: row nowrap;\n" +
                    "        }\n" +
                    "        \n" +
                    "        .cell {\n" +
                    "            display: flex;\n" +
                    "            flex-flow: nowrap;\n" +
                    "            flex-grow: 1;\n" +
                    "            flex-basis: 0;\n" +
                    "            padding: 7px 40px 7px 8px;\n" +
                    "            word-break: break-word;\n" +
                    "            border: 1px solid #edeeef;\n" +
                    "            position: relative;\n" +
                    "        }\n" +
                    "        \n" +
                    "        .cell a.small {\n" +
                    "            display: block;\n" +
                    "            position: absolute;\n" +
                    "            right: 0;\n" +
                    "            top: 0;\n" +
                    "            height: 100%;\n" +
                    "            width: 40px;\n" +
                    "            border-left: 2px solid #edeeef;\n" +
                    "            background-image: url('http://assets.example/edoctor/ico-small-arrow-forward.png');\n" +
                    "            background-size: 36px;\n" +
                    "            background-position: center;\n" +
                    "            background-repeat: no-repeat;\n" +
                    "        }\n" +
                    "        \n" +
                    "        @media screen and (max-width: 480px) {\n" +
                    "            section {\n" +
                    "                padding: 10px;\n" +
                    "            }\n" +
                    "            section>label {\n" +
                    "                font-size: 18px;\n" +
                    "                width: 30px;\n" +
                    "                left: 10px;\n" +
                    "                top: 10px;\n" +
                    "            }\n" +
                    "            section>h1 {\n" +
                    "                margin: 3px 0px 8px 32px;\n" +
                    "            }\n" +
                    "            section>img,\n" +
                    "            section>p,\n" +
                    "            section>.grid {\n" +
                    "                margin: 10px 0px 10px 0px;\n" +
                    "            }\n" +
                    "            .cell {\n" +
                    "                padding: 5px 30px 5px 5px;\n" +
                    "            }\n" +
                    "            .cell a.small {\n" +
                    "                width: 30px;\n" +
                    "                background-image: url('assets/ico-small-arrow-forward.png');\n" +
                    "            }\n" +
                    "        }\n" +
                    "    </style>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body>\n" +
                    "    <section>\n" +
                    "        <label>1</label>\n" +
                    "        <h1>Measure the voltage on : pin 2 (white) &#45; pin 3 (blue) (= flow sensor output signal).</h1> <img src=\"http://assets.example/edoctor/graph.png\">\n" +
                    "        <div class=\"grid 2col\">\n" +
                    "            <div class=\"row header\">\n" +
                    "                <div class=\"cell\">If measured voltage&hellip;</div>\n" +
                    "                <div class=\"cell\">Then&hellip;</div>\n" +
                    "            </div>\n" +
                    "            <div class=\"row\">\n" +
                    "                <div class=\"cell\">Is +5 V DC</div>\n" +
                    "                <div class=\"cell\">Continue with the next step of the procedure.</div>\n" +
                    "            </div>\n" +
                    "            <div class=\"row\">\n" +
                    "                <div class=\"cell\">Is NOT +5 V DC</div>\n" +
                    "                <div class=\"cell link\">Perform a check of the hydro PCB, see Checking procedures.\n" +
                    "                    <a class=\"small\" href=\"#\"></a>\n" +
                    "                </div>\n" +
                    "            </div>\n" +
                    "        </div><div><a href=\"#\" onclick=\"javascript:testEcho('topicId')\">click me</a>\n" +
                    "    </section>\n" +
                    "</body>\n" +
                    "   <script type=\"text/javascript\">\n" +
                    "function testEcho(message){\n" +
                    "window.JSInterface.goToPage(JSON.stringify({ topicId: 'test-topic', action: 'goBack' }));\n" +
                    "}\n" +
                    "   </script>\n" +
                    "\n" +
                    "</html>";
    /**
     * Shows two section.tab-group blocks, stretch and fixed, each with three tab anchors of which
     * the first carries the active class, bracketed by DC START and DC END comments. The section
     * with id ghost starts with inline display:none. On DOMContentLoaded the script attaches an
     * onclick to clickable-link that flips ghost.style.display between block and none, so the
     * first tap shows the section and the next hides it. The handler returns false so the href of
     * # is not followed and the page does not jump. Here testEcho forwards its message unchanged
     * to goToPage.
     */
    public static String TestSnippet = "<!DOCTYPE html>\n" +
            "<html lang=\"en\">\n" +
            "<head>\n" +
            "    <meta charset=\"utf-8\" />\n" +
            "    <meta content=\"width=device-width\" name=\"viewport\" />\n" +
            "\t<style>\n" +
            "\t\tsection.stretch {\n" +
            "\t\t\tbackground-color: red;\t\n" +
            "\t\t\tpadding: 5px;\n" +
            "\t\t\tcorner-radius: 5px;\n" +
            "\t\t}\n" +
            "\n" +
            "\t\tsection.fixed {\n" +
            "\t\t\tbackground-color: blue;\n" +
            "\t\t\tcolor: white;\n" +
            "\t\t\tpadding: 5px;\n" +
            "\t\t\tbox-shadow: 10px 10px 5px #888888;\n" +
            "\t\t}\n" +
            "\t</style>\n" +
            "</head>\n" +
            "<body style=\"margin: 20px;\">\n" +
            "    <!-- DC START TABGROUP STRETCH -->\n" +
            "    <section class=\"tab-group stretch\">\n" +
            "        <a class=\"tab active\">tab 01</a>\n" +
            "        <a class=\"tab\">tab 02</a>\n" +
            "        <a class=\"tab\">tab 03</a>\n" +
            "    </section>\n" +
            "    <!-- DC END TABGROUP STRETCH-->\n" +
            "    <br />\n" +
            "    <!-- DC START TABGROUP FIXED -->\n" +
            "    <section class=\"tab-group fixed\">\n" +
            "        <a class=\"tab active\">tab 01</a>\n" +
            "        <a class=\"tab\">tab 02</a>\n" +
            "        <a class=\"tab\">tab 03</a>\n" +
            "    </section>\n" +
            "    <br /> <br />\n" +
            "    <a id=\"clickable-link\" href=\"#\">Expand me!</a>\n" +
            "    <section id=\"ghost\" style=\"display:none\">\n" +
            "Bacon ipsum dolor amet doner ball tip alcatra ham tongue cow. Prosciutto rump biltong jerky meatball. Swine turducken cupim turkey flank tail, cow shoulder beef hamburger meatball boudin venison shank picanha. Ribeye alcatra pork loin pork belly. Tri-tip bresaola pork chop prosciutto swine fatback turkey pork belly flank shoulder capicola chicken.\n" +
            "\n" +
            "<br/>\n" +
            "\n" +
            "<img src=\"https://i.pinimg.com/736x/88/50/2b/88502b58b2ca3509be47473044fde8cc--wink-wink-adorable-animals.jpg\" />\n" +
            "    </section>\n" +
            "    <!-- DC END TABGROUP FIXED -->\n" +
            "\n" +
            "   <script type=\"text/javascript\">\n" +
            "\n" +
            "\tdocument.addEventListener(\"DOMContentLoaded\", function() {\n" +
            "\t\tvar link = document.getElementById('clickable-link');\n" +
            "\n" +
            "\t\tlink.onclick = function() {\n" +
            "\t\t\tvar ghost = document.getElementById('ghost');\n" +
            "\t\t\tvar currentDisplayValue = ghost.style.display;\n" +
            "\n" +
            "\t\t\tif(currentDisplayValue == 'block') {\n" +
            "\t\t\t\tghost.style.display = 'none';\n" +
            "\t\t\t} else {\n" +
            "\t\t\t\tghost.style.display = 'block';\n" +
            "\t\t\t}\n" +
            "\n" +
            "\t\t\treturn false;\n" +
            "\t\t}\n" +
            "\t});\n" +
            "\n" +
            "function testEcho(message){\n" +
            "window.JSInterface.goToPage(message);\n" +
            "}\n" +
            "   </script>\n" +
            "</body>\n" +
            "</html>";
}
