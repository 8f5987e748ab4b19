<?php
// The array's file request (FileCopyCommand, HttpRequestBuilder.buildTransferRequest) from a member of
// this array, named by its User-Agent: the file the request names answers it, or a not-found (also
// for a file outside the product's folders).
$array = java_class("wc.jetty.jal.jalArrayCommunicator");
if ($array->isCommunicationAllowed($_SERVER["HTTP_USER_AGENT"]) && is_file($_POST["request"])
        && java_class("unnamed.WebApplication")->isServedFile($_POST["request"])) {
    readfile($_POST["request"]);
} else {
    header("HTTP/1.0 404 Not Found");
}
?>
