<?php
// The array's script request (CommThread, HttpRequestBuilder.buildScriptRequest) from a member of
// this array, named by its User-Agent: the request's commands run and their results answer it.
$array = java_class("wc.jetty.jal.jalArrayCommunicator");
if ($array->isCommunicationAllowed($_SERVER["HTTP_USER_AGENT"])) {
    echo $array->arrayExecute($_POST["request"]);
}
?>
