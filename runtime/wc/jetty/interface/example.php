<?php
// Example page of the PHP interface: reads the program's settings and data through the jal
// classes, with the Jetty session id the jal classes know the logged in user by.
header("Content-Type: application/json");
$sid = quercus_get_request()->getSession()->getId();

$common = new Java("wc.jetty.jal.jalCommon");
$page = array();
$page["user"] = $common->getSessionAuthName($sid);
$page["admin"] = $common->isUserAdmin($sid);
$page["java"] = $common->getJavaInformation();
$page["jobqueue"] = json_decode(java_class("wc.jetty.jal.jalJobqueue")->getJobqueueData());
$page["reports"] = java_class("wc.jetty.jal.jalReporter")->getReportNames();
echo json_encode($page);
?>
